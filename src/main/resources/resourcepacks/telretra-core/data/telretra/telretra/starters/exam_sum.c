#include <stdio.h>

/* Return the sum of a and b. */
int sum(int a, int b) {
    return 0;
}

int main(void) {
    int a, b;
    scanf("%d", &a);
    scanf("%d", &b);
    printf("%d\n", sum(a, b));
    return 0;
}
