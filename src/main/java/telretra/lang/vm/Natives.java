/*
 * Runs C library calls for the VM by name. call narrows each argument to an int and picks a case
 * from the name, but printf and fprintf hand the full longs to format so that %ld keeps all 64
 * bits. Memory is reached through the Vm's read8, readString, write and writeString, text goes out
 * through output, and input comes one character at a time from readChar. fgets and scanf treat a
 * -2 from readChar apart from -1. The rand state lives in the Vm's random field, shared by rand
 * and srand, and scanf returns a character it read ahead by prepending it to the Vm's input.
 */
package telretra.lang.vm;

/**
 * The C library functions the VM runs natively: console output and input, strings, {@code rand}
 * and {@code exit}. Every native gives an int; void ones give 0. {@code stdout} is stream 1 and
 * {@code stderr} stream 2. {@code rand} gives 0 to {@value #RAND_MAX}.
 */
final class Natives {
    /**
     * rand masks with this value, so the range 0..32767 is fully covered only while it has the
     * form 2^k - 1, here 2^15 - 1.
     */
    static final int RAND_MAX = 32767;
    /**
     * fprintf compares its first argument with this; any other stream number, 1 included, prints
     * as stdout.
     */
    static final int STDERR = 2;

    private Natives() {
    }

    /**
     * An unknown name faults the VM and gives 0.
     */
    static long call(Vm vm, String name, long[] l) {
        int[] a = new int[l.length];
        for (int i = 0; i < l.length; i++) a[i] = (int) l[i];
        return switch (name) {
            // The format pointer is argument 0 for printf but argument 1 for fprintf, after the
            // stream, so format takes the index of the format string.
            case "printf" -> print(vm, format(vm, l, 0), false);
            case "fprintf" -> print(vm, format(vm, l, 1), a[0] == STDERR);
            case "puts" -> print(vm, vm.readString(a[0]) + "\n", false);
            case "putchar" -> {
                // Only the low byte is printed and returned, so putchar(321) prints and returns
                // 65.
                print(vm, String.valueOf((char) (a[0] & 0xff)), false);
                yield a[0] & 0xff;
            }
            // Any readChar result below -1, such as the -2 that fgets and scanf handle on their
            // own, comes back as -1.
            case "getchar" -> Math.max(-1, vm.readChar());
            case "fgets" -> fgets(vm, a[0], a[1]);
            case "scanf" -> scanf(vm, a);
            case "strlen" -> strlen(vm, a[0]);
            case "strcmp" -> strcmp(vm, a[0], a[1]);
            case "strcpy" -> copy(vm, a[0], a[1], Integer.MAX_VALUE, false);
            case "strncpy" -> copy(vm, a[0], a[1], a[2], true);
            case "strcat" -> {
                // Appends by copying the source over the target's terminating zero, found with
                // strlen, and returns the target pointer.
                copy(vm, a[0] + strlen(vm, a[0]), a[1], Integer.MAX_VALUE, false);
                yield a[0];
            }
            case "memset" -> {
                for (int i = 0; i < a[2]; i++) vm.write(a[0] + i, 1, a[1]);
                yield a[0];
            }
            case "rand" -> {
                // A 64-bit linear congruential step; the result takes high bits of the state,
                // since the low bits of such a generator repeat on short cycles.
                vm.random = vm.random * 6364136223846793005L + 1442695040888963407L;
                // The cast comes before the mask, so the result is bits 33 to 47 of the state,
                // within 0..32767.
                yield (int) (vm.random >>> 33) & RAND_MAX;
            }
            case "srand" -> {
                // The seed is read as unsigned 32 bits, so srand(-1) sets the state to 4294967295.
                vm.random = a[0] & 0xffffffffL;
                yield 0;
            }
            case "abs" -> Math.abs(a[0]);
            case "atoi" -> atoi(vm.readString(a[0]));
            case "exit" -> {
                vm.halt(a[0]);
                yield 0;
            }
            default -> {
                vm.fault("fault.unknown_function", "no library function " + name);
                yield 0;
            }
        };
    }

    private static int print(Vm vm, String text, boolean stderr) {
        vm.output(text, stderr);
        return text.length();
    }

    private static int strlen(Vm vm, int address) {
        int length = 0;
        while (vm.read8(address + length) != 0 && vm.status() != VmStatus.FAULTED) length++;
        return length;
    }

    private static int strcmp(Vm vm, int a, int b) {
        for (int i = 0; ; i++) {
            int x = vm.read8(a + i);
            int y = vm.read8(b + i);
            // Gives -1, 0 or 1 from Integer.compare, not the byte difference: for "ab" and "ac"
            // the result is -1.
            if (x != y || x == 0 || vm.status() == VmStatus.FAULTED) return Integer.compare(x, y);
        }
    }

    /** Copies the string at {@code source} to {@code target}, at most {@code limit} bytes. */
    private static int copy(Vm vm, int target, int source, int limit, boolean pad) {
        // i ends on the index of the copied zero byte, or at limit when none was copied; the
        // padding loop then steps past it, so strncpy(dst, "ab", 5) writes a, b, 0 and zeros at 3
        // and 4.
        int i = 0;
        for (; i < limit && vm.status() != VmStatus.FAULTED; i++) {
            int c = vm.read8(source + i);
            vm.write(target + i, 1, c);
            if (c == 0) break;
        }
        // strncpy fills the rest of the field with zeros.
        for (i++; pad && i < limit && vm.status() != VmStatus.FAULTED; i++) vm.write(target + i, 1, 0);
        return target;
    }

    private static int atoi(String text) {
        // strip drops surrounding white space, then an optional sign and the leading digits are
        // read: "  -42abc" gives -42, and no digits give 0.
        String t = text.strip();
        int i = 0;
        int sign = 1;
        if (i < t.length() && (t.charAt(i) == '-' || t.charAt(i) == '+')) sign = t.charAt(i++) == '-' ? -1 : 1;
        int value = 0;
        while (i < t.length() && Character.isDigit(t.charAt(i))) value = value * 10 + (t.charAt(i++) - '0');
        return sign * value;
    }

    /** Reads one line (with its newline) into {@code buffer}; 0 at the end of input. */
    private static int fgets(Vm vm, int buffer, int size) {
        StringBuilder line = new StringBuilder();
        // At most size - 1 characters are read, keeping room for the terminator; a size of 1 or
        // less reads nothing and gives 0.
        while (line.length() < size - 1) {
            int c = vm.readChar();
            // A -2 gives 0 at once, dropping the characters already taken for this line; a -1 with
            // nothing read also ends in 0, leaving the buffer untouched.
            if (c == -2) return 0;
            if (c == -1) break;
            line.append((char) c);
            if (c == '\n') break;
        }
        if (line.isEmpty()) return 0;
        vm.writeString(buffer, size, line.toString());
        return buffer;
    }

    /** {@code scanf} with {@code %d}, {@code %c} and {@code %s}; the count converted, or -1 at once at the end. */
    private static int scanf(Vm vm, int[] a) {
        String format = vm.readString(a[0]);
        int next = 1;
        int converted = 0;
        // One character read ahead by %d or %s, consumed before reading more; -3 means none, since
        // -1 and -2 are readChar results.
        int pushed = -3;
        read:
        for (int f = 0; f < format.length(); f++) {
            char fc = format.charAt(f);
            if (fc != '%' || f + 1 == format.length()) {
                if (Character.isWhitespace(fc)) continue;
                int c = pushed != -3 ? pushed : vm.readChar();
                pushed = -3;
                // White space in the format makes the next literal skip input white space; %c
                // after it does not skip.
                if (f > 0 && Character.isWhitespace(format.charAt(f - 1))) {
                    while (c >= 0 && Character.isWhitespace(c)) c = vm.readChar();
                }
                if (c == -2) return 0;
                if (c != fc) return converted;
                continue;
            }
            char conversion = format.charAt(++f);
            int c = pushed != -3 ? pushed : vm.readChar();
            pushed = -3;
            if (conversion != 'c') {
                while (c >= 0 && Character.isWhitespace(c)) c = vm.readChar();
            }
            if (c == -2) return 0;
            // End of input before the first conversion gives -1; after one, the count so far.
            if (c == -1) return converted == 0 ? -1 : converted;
            if (next >= a.length) return converted;
            switch (conversion) {
                case 'c' -> vm.write(a[next++], 1, c);
                case 'd' -> {
                    StringBuilder digits = new StringBuilder();
                    if (c == '-' || c == '+') {
                        digits.append((char) c);
                        c = vm.readChar();
                    }
                    while (c >= '0' && c <= '9') {
                        digits.append((char) c);
                        c = vm.readChar();
                    }
                    if (c == -2) return 0;
                    pushed = c;
                    // A conversion with no digits stops the scan uncounted and its character is
                    // put back below: format "%d %d" on input "12 x" stores 12, restores x and
                    // gives 1.
                    if (digits.isEmpty() || !Character.isDigit(digits.charAt(digits.length() - 1))) break read;
                    vm.write(a[next++], 4, atoi(digits.toString()));
                }
                case 's' -> {
                    StringBuilder word = new StringBuilder();
                    while (c >= 0 && !Character.isWhitespace(c)) {
                        word.append((char) c);
                        c = vm.readChar();
                    }
                    if (c == -2) return 0;
                    pushed = c;
                    // The size passed is the word's length plus one, room for its terminator.
                    vm.writeString(a[next++], word.length() + 1, word.toString());
                }
                default -> {
                    return converted;
                }
            }
            converted++;
        }
        // A character read ahead stays unread.
        if (pushed >= 0) vm.input = (char) pushed + (vm.input == null ? "" : vm.input);
        return converted;
    }

    /**
     * Formats {@code printf} arguments from index {@code at} (the format string): {@code %d %i %u
     * %x %X %c %s %%}, with the {@code -} and {@code 0} flags, a width, for {@code %s} a precision,
     * and {@code l} for a long.
     */
    private static String format(Vm vm, long[] a, int at) {
        String format = vm.readString((int) a[at]);
        int next = at + 1;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 == format.length()) {
                out.append(c);
                continue;
            }
            boolean left = false;
            boolean zero = false;
            i++;
            for (; i < format.length() && (format.charAt(i) == '-' || format.charAt(i) == '0'); i++) {
                if (format.charAt(i) == '-') left = true;
                else zero = true;
            }
            int width = 0;
            for (; i < format.length() && Character.isDigit(format.charAt(i)); i++) {
                width = width * 10 + format.charAt(i) - '0';
            }
            // -1 means no precision; a bare dot gives 0, which prints %s as empty.
            int precision = -1;
            if (i < format.length() && format.charAt(i) == '.') {
                precision = 0;
                for (i++; i < format.length() && Character.isDigit(format.charAt(i)); i++) {
                    precision = precision * 10 + format.charAt(i) - '0';
                }
            }
            boolean wide = false;
            for (; i < format.length() && format.charAt(i) == 'l'; i++) wide = true;
            // A specification cut off by the end of the format ends the output there.
            if (i == format.length()) break;
            char conversion = format.charAt(i);
            if (conversion == '%') {
                out.append('%');
                continue;
            }
            // A missing argument reads as 0; non-wide conversions use its low 32 bits, so %u of -1
            // prints 4294967295.
            long argument = next < a.length ? a[next++] : 0;
            int value = (int) argument;
            String text = switch (conversion) {
                case 'd', 'i' -> wide ? Long.toString(argument) : Integer.toString(value);
                case 'u' -> wide ? Long.toUnsignedString(argument) : Integer.toUnsignedString(value);
                case 'x' -> wide ? Long.toHexString(argument) : Integer.toHexString(value);
                case 'X' -> (wide ? Long.toHexString(argument) : Integer.toHexString(value))
                    .toUpperCase(java.util.Locale.ROOT);
                case 'c' -> String.valueOf((char) (value & 0xff));
                case 's' -> {
                    // A null pointer prints (null); precision cuts the text, so %.2s of "abc"
                    // gives "ab".
                    String s = value == 0 ? "(null)" : vm.readString(value);
                    yield precision >= 0 && precision < s.length() ? s.substring(0, precision) : s;
                }
                // An unknown conversion is echoed as % and its letter but still takes an argument.
                default -> "%" + conversion;
            };
            // Width only pads, never cuts; the - flag pads on the right and wins over 0.
            int pad = width - text.length();
            if (pad <= 0) {
                out.append(text);
            } else if (left) {
                out.append(text).append(" ".repeat(pad));
            } else if (zero && conversion != 's' && conversion != 'c') {
                // Zeros go after a leading minus, so %05d of -42 gives -0042; %s and %c get spaces
                // instead.
                boolean negative = text.startsWith("-");
                out.append(negative ? "-" : "").append("0".repeat(pad)).append(negative ? text.substring(1) : text);
            } else {
                out.append(" ".repeat(pad)).append(text);
            }
        }
        return out.toString();
    }
}
