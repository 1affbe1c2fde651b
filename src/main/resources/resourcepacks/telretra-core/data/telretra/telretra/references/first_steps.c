#include <telretra/bot.h>

int main(void) {
    for (int i = 0; i < 6; i++) {
        bot_move_forward();
    }
    return 0;
}
