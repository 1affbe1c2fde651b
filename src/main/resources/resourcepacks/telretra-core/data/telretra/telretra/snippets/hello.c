#include <telretra/bot.h>

int main(void) {
    bot_say("Hello!");
    return 0;
}
