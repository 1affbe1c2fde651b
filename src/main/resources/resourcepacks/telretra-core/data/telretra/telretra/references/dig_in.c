#include <telretra/bot.h>

int main(void) {
    int steps = 0;
    while (steps < 6) {
        if (bot_move_forward()) {
            steps++;
        } else {
            bot_dig();
        }
    }
    bot_store("minecraft:coal_ore", 3);
    return 0;
}
