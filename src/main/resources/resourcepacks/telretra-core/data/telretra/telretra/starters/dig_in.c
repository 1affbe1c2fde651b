#include <telretra/bot.h>

int main(void) {
    /* Dig through the coal ahead, then store it in the chest at the end. */
    bot_dig();
    return 0;
}
