#include <stdio.h>

int sum(int a, int b) {
    return a + b;
}

int main(void) {
    int a, b;
    scanf("%d", &a);
    scanf("%d", &b);
    printf("%d\n", sum(a, b));
    return 0;
}
