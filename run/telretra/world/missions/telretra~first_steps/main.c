#include <telretra/bot.h>

int main(void) {
    /* Walk the miner to the exit, six blocks ahead. */
    bot_move_forward();
    return 0;
}
