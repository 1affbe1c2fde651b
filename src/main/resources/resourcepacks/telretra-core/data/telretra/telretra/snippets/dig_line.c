#include <telretra/bot.h>

/* Digs a straight tunnel of the given length. */
void dig_line(int length) {
    for (int i = 0; i < length; i++) {
        while (!bot_move_forward()) {
            bot_dig();
        }
    }
}
