#include <telretra/bot.h>

/* Builds a wall of the given length to the right of the builder. */
void build_wall(const char *block, int length) {
    bot_turn_right();
    for (int i = 0; i < length; i++) {
        bot_place(block);
        bot_turn_left();
        bot_move_forward();
        bot_turn_right();
    }
}
