/*
 * Turns a checked program into a flat list of ints and a byte data image, and records line, loop,
 * variable and function tables for debugging. The work runs in a fixed order. Globals get data
 * addresses first, and then their constant initialisers are written into the data image. Defined
 * functions are numbered from 1, because the entry stub takes slot 0 of the function table; the
 * stub is emitted, then each function in order. Forward jumps are emitted with a placeholder
 * operand and patched later by `land`. Stacks of pending break, continue and case jumps hold the
 * jumps for each enclosing construct. The per-function maps and the frame counter are reset at the
 * start of each function.
 */
package telretra.lang.compile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import telretra.lang.check.Checked;
import telretra.lang.check.Symbol;
import telretra.lang.check.Type;
import telretra.lang.source.SourceManager;
import telretra.lang.source.Span;
import telretra.lang.vm.Opcode;
import telretra.lang.vm.Program;

/**
 * Generates the bytecode of a checked program. Globals and string literals lie in the data image
 * after the null guard; each function's frame holds its parameters, then its locals, then a
 * hidden slot per {@code switch}. Global initialisers are constants laid into the data image. The
 * generated entry {@value #ENTRY} calls {@code main} and halts with its value.
 */
public final class CodeGen {
    /** The generated entry function, which the call stack hides. */
    public static final String ENTRY = "__telretra_start";

    /**
     * Used only to turn spans into line numbers for the line and loop tables.
     */
    private final SourceManager sources;
    /**
     * Each instruction is an opcode ordinal followed by one int per operand, so the pc is this
     * list's size and jump targets are indices into it.
     */
    private final List<Integer> code = new ArrayList<>();
    /**
     * `allocate` and `string` always append past the current length, so globals and literals start
     * at or after `Program.NULL_GUARD`; the array grows by copying, and the copies zero-fill the
     * new bytes.
     */
    private byte[] data = new byte[Program.NULL_GUARD];
    /**
     * Keyed by the literal's bytes read as ISO-8859-1, which maps each byte to one char, so equal
     * byte sequences share one address.
     */
    private final Map<String, Integer> strings = new HashMap<>();
    /**
     * Data-image address of each global, filled before any initialiser or function is generated.
     */
    private final Map<Symbol, Integer> globals = new HashMap<>();
    /**
     * Index of each defined function in the function table, starting at 1; the CALL operand is
     * this index.
     */
    private final Map<Symbol, Integer> functions = new HashMap<>();
    /**
     * Names of called symbols that are not defined functions, in order of first call; a NATIVE
     * operand indexes this list.
     */
    private final List<String> natives = new ArrayList<>();
    /**
     * Kept sorted by pc with one entry per pc.
     */
    private final List<Program.Line> lines = new ArrayList<>();
    private final List<Program.Loop> loops = new ArrayList<>();
    private final List<Program.Variable> globalInfo = new ArrayList<>();
    private final List<Program.Function> functionInfo = new ArrayList<>();

    /** The function being generated. */
    private final Map<Symbol, Integer> locals = new HashMap<>();
    /** Each declared local's scope: from its declaration to its block's end (-1 while open). */
    private final Map<Symbol, int[]> scopes = new HashMap<>();
    /**
     * Next free byte offset in the current frame; aligned to 8, its final value is the frame size
     * recorded for the function.
     */
    private int frame;
    /**
     * One list per enclosing loop or switch, holding the operand positions of its break jumps,
     * patched when the construct ends.
     */
    private final List<List<Integer>> breaks = new ArrayList<>();
    /**
     * One list per enclosing loop; a switch pushes none, so a continue inside a switch goes to the
     * enclosing loop.
     */
    private final List<List<Integer>> continues = new ArrayList<>();
    /**
     * For each enclosing switch, each case value mapped to the operand position of its JNZ, which
     * is landed where the case label appears in the body.
     */
    private final List<Map<Long, Integer>> caseLabels = new ArrayList<>();
    /**
     * For each enclosing switch, the operand position of its fallback JMP, and 1 if the switch has
     * a default label or 0 if it has none.
     */
    private final List<int[]> defaultLabels = new ArrayList<>();

    private CodeGen(SourceManager sources) {
        this.sources = sources;
    }

    /** The program's bytecode; {@code sources} maps its spans to lines. */
    public static Program generate(Checked.Program program, SourceManager sources) {
        // A fresh instance per call, because every table and the emitted code are instance state.
        return new CodeGen(sources).program(program);
    }

    private Program program(Checked.Program program) {
        // All globals are laid out before any initialiser runs, so an initialiser can take the
        // address of a global declared after it.
        for (Checked.Global global : program.globals()) {
            Type type = global.symbol().type();
            int address = allocate(type);
            globals.put(global.symbol(), address);
            // Globals get the scope range 0 to 0 in the debug table.
            globalInfo.add(new Program.Variable(global.symbol().name(), debugType(type), address, 0, 0));
        }
        // Index i + 1, because the entry function is added to the function table first, at index
        // 0.
        for (int i = 0; i < program.functions().size(); i++) {
            functions.put(program.functions().get(i).symbol(), i + 1);
        }
        // The second pass writes constants once every global address is known; it emits no code.
        for (Checked.Global global : program.globals()) {
            if (global.init() != null) constant(globals.get(global.symbol()), global.symbol().type(), global.init());
        }
        // Nothing has been emitted yet, so the entry stub starts at pc 0.
        int start = pc();
        Symbol main = program.main();
        if (main != null && functions.containsKey(main)) {
            Type.Function type = (Type.Function) main.type();
            // Each of main's parameters is given the value 0.
            for (Type parameter : type.parameters()) push(0);
            call(functions.get(main));
            // A void main leaves nothing on the stack, so 0 is pushed and HALT finds a value in
            // either case.
            if (type.returns().isVoid()) push(0);
        } else {
            // Without a defined main, the program halts with 0.
            push(0);
        }
        emit(Opcode.HALT);
        // Added before any function, so the indices assigned above line up with this table.
        functionInfo.add(new Program.Function(ENTRY, start, pc(), 0, 0, List.of()));
        for (Checked.Function function : program.functions()) function(function);
        return new Program(code.stream().mapToInt(Integer::intValue).toArray(), data, functionInfo,
            natives, lines, loops, globalInfo, 0);
    }

    /**
     * Gives the parameters and then the locals frame offsets in that order, emits the body, adds a
     * fallback return, and records the function's debug entry.
     */
    private void function(Checked.Function function) {
        locals.clear();
        scopes.clear();
        frame = 0;
        int entry = pc();
        for (Symbol parameter : function.parameters()) local(parameter);
        for (Symbol local : function.locals()) local(local);
        statement(function.body());
        // The RET or RETV below only runs when control reaches the end without a return statement.
        Type returns = ((Type.Function) function.symbol().type()).returns();
        // Falling off the end returns 0.
        if (returns.isVoid()) {
            emit(Opcode.RET);
        } else {
            push(0);
            emit(Opcode.RETV);
        }
        int end = pc();
        // Each Declare opens its local's scope, and the enclosing block or for closes it.
        List<Program.Variable> shown = new ArrayList<>();
        // Parameters are in scope in the whole function; locals from their declaration to their
        // block's end.
        for (Symbol parameter : function.parameters()) shown.add(variable(parameter, entry, end));
        for (Symbol local : function.locals()) {
            // A local whose declaration was never reached gets the empty range end to end; a scope
            // still open (-1) runs to the function's end.
            int[] scope = scopes.getOrDefault(local, new int[] {end, end});
            shown.add(variable(local, scope[0], scope[1] < 0 ? end : scope[1]));
        }
        // The frame size is rounded up to 8; for example, a frame counter of 13 is recorded as 16.
        functionInfo.add(new Program.Function(function.symbol().name(), entry, end,
            function.parameters().size(), align(frame, 8), shown));
    }

    private Program.Variable variable(Symbol symbol, int from, int to) {
        return new Program.Variable(symbol.name(), debugType(symbol.type()), locals.get(symbol), from, to);
    }

    /**
     * Aligns the offset for the type and reserves at least one byte, so a zero-size type still
     * gets its own offset. For example, with frame at 5, a four-byte scalar goes at 8 and frame
     * becomes 12.
     */
    private void local(Symbol symbol) {
        Type type = symbol.type();
        frame = align(frame, alignment(type));
        locals.put(symbol, frame);
        frame += Math.max(1, type.size());
    }

    /** Closes the scopes of the locals declared since {@code before} was taken. */
    private void closeScopes(List<Symbol> before) {
        // Any scope still open (-1) that is not in the snapshot gets the current pc as its end;
        // scopes opened earlier stay open.
        scopes.forEach((symbol, scope) -> {
            if (scope[1] < 0 && !before.contains(symbol)) scope[1] = pc();
        });
    }

    // ---- statements

    private void statement(Checked.Stmt statement) {
        switch (statement) {
            case Checked.Block block -> {
                // Snapshot of the scopes before the block, so only the block's own declarations
                // are closed after it.
                List<Symbol> before = List.copyOf(scopes.keySet());
                for (Checked.Stmt s : block.statements()) statement(s);
                closeScopes(before);
            }
            case Checked.Declare declare -> {
                // The scope begins before the initialiser code, even when there is no initialiser.
                scopes.put(declare.variable(), new int[] {pc(), -1});
                if (declare.init() != null) {
                    line(declare.span(), () -> initialise(locals.get(declare.variable()),
                        declare.variable().type(), declare.init()));
                }
            }
            case Checked.Eval eval -> line(eval.span(), () -> discard(eval.expression()));
            case Checked.If branch -> {
                line(branch.condition().span(), () -> expression(branch.condition()));
                // JZ skips the then branch when the condition is 0; it is patched to the else
                // branch or to the end.
                int otherwise = jump(Opcode.JZ);
                statement(branch.then());
                if (branch.otherwise() != null) {
                    int end = jump(Opcode.JMP);
                    land(otherwise);
                    statement(branch.otherwise());
                    land(end);
                } else {
                    land(otherwise);
                }
            }
            case Checked.While loop -> {
                // A continue re-evaluates the condition, so its jumps point back to top.
                int top = pc();
                line(loop.condition().span(), () -> expression(loop.condition()));
                int exit = jump(Opcode.JZ);
                breaks.add(new ArrayList<>());
                continues.add(new ArrayList<>());
                statement(loop.body());
                // Written directly as top, because `land` only targets the current pc and top lies
                // behind.
                continues.removeLast().forEach(at -> code.set(at, top));
                emit(Opcode.JMP, top);
                land(exit);
                // Breaks land after the loop, at the same place as the exit from a false
                // condition.
                breaks.removeLast().forEach(this::land);
                endLoop(top, loop.span());
            }
            case Checked.DoWhile loop -> {
                int top = pc();
                breaks.add(new ArrayList<>());
                continues.add(new ArrayList<>());
                statement(loop.body());
                // A continue in a do-while goes to the condition, which follows the body.
                continues.removeLast().forEach(this::land);
                line(loop.condition().span(), () -> expression(loop.condition()));
                emit(Opcode.JNZ, top);
                breaks.removeLast().forEach(this::land);
                endLoop(top, loop.span());
            }
            case Checked.For loop -> {
                // Taken before the init statement, so a variable declared there stays in scope
                // through the loop and closes after it.
                List<Symbol> before = List.copyOf(scopes.keySet());
                if (loop.init() != null) statement(loop.init());
                int top = pc();
                // Stays -1 when there is no condition; the loop is then left only by a break or a
                // return.
                int exit = -1;
                if (loop.condition() != null) {
                    line(loop.condition().span(), () -> expression(loop.condition()));
                    exit = jump(Opcode.JZ);
                }
                breaks.add(new ArrayList<>());
                continues.add(new ArrayList<>());
                statement(loop.body());
                // A continue runs the step expression before jumping back to top.
                continues.removeLast().forEach(this::land);
                if (loop.step() != null) discard(loop.step());
                emit(Opcode.JMP, top);
                if (exit >= 0) land(exit);
                breaks.removeLast().forEach(this::land);
                endLoop(top, loop.span());
                closeScopes(before);
            }
            // The switch value is stored once in a hidden 8-byte slot of its own, and the slot is
            // not reused. Each case is compared with EQ in order and taken by JNZ. Case labels
            // land these jumps where they sit in the linear body, so control falls through from
            // one case into the next.
            case Checked.Switch choice -> {
                Type type = choice.value().type();
                frame = align(frame, 8);
                int slot = frame;
                frame += 8;
                line(choice.value().span(), () -> {
                    emit(Opcode.LOCAL, slot);
                    expression(choice.value());
                    // The store leaves the stored value on the stack, and POP discards it.
                    emit(store(type));
                    emit(Opcode.POP);
                });
                Map<Long, Integer> jumps = new HashMap<>();
                for (long value : choice.cases()) {
                    emit(Opcode.LOCAL, slot);
                    emit(load(type));
                    pushConstant(value);
                    emit(Opcode.EQ);
                    jumps.put(value, jump(Opcode.JNZ));
                }
                int otherwise = jump(Opcode.JMP);
                caseLabels.add(jumps);
                // The fallback jump is landed at the default label if there is one; otherwise it
                // is landed below, at the switch's end.
                defaultLabels.add(new int[] {otherwise, choice.hasDefault() ? 1 : 0});
                breaks.add(new ArrayList<>());
                statement(choice.body());
                breaks.removeLast().forEach(this::land);
                caseLabels.removeLast();
                int[] fallback = defaultLabels.removeLast();
                // Without a default label, no matching case goes to the end.
                if (fallback[1] == 0) land(fallback[0]);
            }
            // Lands this case's JNZ at the current position in the body.
            case Checked.Case label -> land(caseLabels.getLast().get(label.value()));
            case Checked.Default label -> land(defaultLabels.getLast()[0]);
            case Checked.Break jump -> line(jump.span(), () -> breaks.getLast().add(jump(Opcode.JMP)));
            case Checked.Continue jump -> line(jump.span(), () -> continues.getLast().add(jump(Opcode.JMP)));
            case Checked.Return ret -> line(ret.span(), () -> {
                if (ret.value() == null) {
                    emit(Opcode.RET);
                } else {
                    expression(ret.value());
                    emit(Opcode.RETV);
                }
            });
        }
    }

    /** Records a loop's code and lines for the overheat report. */
    private void endLoop(int top, Span span) {
        // Loops with no span are left out of the overheat table.
        if (!span.isNone()) {
            var file = sources.fileOf(span);
            // The end is exclusive, so the last line is taken from end - 1, or from start when the
            // span is empty.
            loops.add(new Program.Loop(top, pc(), span.fileId(), file.lineMap().lineOf(span.start()),
                file.lineMap().lineOf(Math.max(span.start(), span.end() - 1))));
        }
    }

    /** Emits a statement's code, starting a line table entry when it emits any. */
    private void line(Span span, Runnable body) {
        // Adds an entry only when the body emitted code. An earlier entry at the same pc is
        // replaced, and sorting keeps the table in pc order.
        int at = pc();
        body.run();
        if (pc() > at && !span.isNone()) {
            lines.removeIf(l -> l.pc() == at);
            lines.add(new Program.Line(at, span.fileId(), sources.fileOf(span).lineMap().lineOf(span.start())));
            lines.sort((a, b) -> Integer.compare(a.pc(), b.pc()));
        }
    }

    // ---- initialisers

    /** Lays a global's constant initialiser into the data image. */
    private void constant(int address, Type type, Checked.Init init) {
        // Writes directly into the data image; no code is emitted.
        switch (init) {
            case Checked.Text text -> {
                byte[] bytes = text.bytes();
                // Text longer than the type is cut to the type's size, and shorter text leaves the
                // remaining bytes zero.
                System.arraycopy(bytes, 0, data, address, Math.min(bytes.length, type.size()));
            }
            case Checked.Elements elements -> {
                Type element = elements.type().element();
                for (int i = 0; i < elements.elements().size(); i++) {
                    // Element i lies at address + i * element size, and nested arrays recurse.
                    constant(address + i * element.size(), element, elements.elements().get(i));
                }
            }
            case Checked.Value value -> {
                long folded = fold(value.value());
                // Written little-endian: byte i holds bits 8i to 8i+7. For example, 258 in four
                // bytes is 02 01 00 00.
                for (int i = 0; i < type.size(); i++) data[address + i] = (byte) (folded >> (8 * i));
            }
        }
    }

    /** The value of a global's initialiser: a constant or the address of a literal or a global. */
    private long fold(Checked.Expr e) {
        // Only constants, conversions of them, and the addresses of literals or globals can be
        // folded. Conversions are dropped here, and the byte width comes from the type in
        // `constant`.
        return switch (e) {
            case Checked.Constant c -> c.value();
            case Checked.Convert c -> fold(c.operand());
            case Checked.Decay d when d.array() instanceof Checked.StringLit s -> string(s.bytes());
            case Checked.Decay d when d.array() instanceof Checked.Variable v -> globals.get(v.symbol());
            case Checked.AddressOf a when a.lvalue() instanceof Checked.Variable v -> globals.get(v.symbol());
            default -> throw new IllegalArgumentException("not a constant initialiser: " + e);
        };
    }

    /** Emits code storing a local's initialiser at frame offset {@code address}. */
    private void initialise(int address, Type type, Checked.Init init) {
        // Unlike globals, locals are initialised by emitted code that runs each time the
        // declaration is reached.
        switch (init) {
            case Checked.Value value -> {
                emit(Opcode.LOCAL, address);
                expression(value.value());
                emit(store(type));
                emit(Opcode.POP);
            }
            case Checked.Text text -> {
                // Padded with zeros or cut to the array's size, then stored one byte at a time.
                byte[] bytes = Arrays.copyOf(text.bytes(), type.size());
                for (int i = 0; i < bytes.length; i++) {
                    emit(Opcode.LOCAL, address + i);
                    push(bytes[i]);
                    emit(Opcode.STORE8);
                    emit(Opcode.POP);
                }
            }
            case Checked.Elements elements -> {
                Type element = elements.type().element();
                // Elements with no initialiser are zeroed. A negative length is treated as 0, so
                // nothing is written for it.
                int length = Math.max(0, ((Type.Array) type).length());
                for (int i = 0; i < length; i++) {
                    int at = address + i * element.size();
                    if (i < elements.elements().size()) {
                        initialise(at, element, elements.elements().get(i));
                    } else {
                        zero(at, element);
                    }
                }
            }
        }
    }

    /**
     * Arrays are zeroed element by element, and scalars with one store each.
     */
    private void zero(int address, Type type) {
        if (type instanceof Type.Array array) {
            for (int i = 0; i < Math.max(0, array.length()); i++) {
                zero(address + i * array.element().size(), array.element());
            }
            return;
        }
        emit(Opcode.LOCAL, address);
        push(0);
        emit(store(type));
        emit(Opcode.POP);
    }

    // ---- expressions

    /** Evaluates for effect only: no value is left. */
    private void discard(Checked.Expr e) {
        // Void expressions leave no value, so POP is emitted only for the others.
        expression(e);
        if (!e.type().isVoid()) emit(Opcode.POP);
    }

    /** Leaves the value of {@code e}, or nothing for a void one. */
    private void expression(Checked.Expr e) {
        switch (e) {
            case Checked.Constant c -> pushConstant(c.value());
            case Checked.StringLit s -> push(string(s.bytes()));
            case Checked.Variable v -> {
                address(v);
                // An array-typed variable evaluates to its address, so nothing is loaded.
                if (!(v.type() instanceof Type.Array)) emit(load(v.type()));
            }
            case Checked.Deref d -> {
                address(d);
                if (!(d.type() instanceof Type.Array)) emit(load(d.type()));
            }
            case Checked.AddressOf a -> address(a.lvalue());
            case Checked.Decay d -> {
                // Decaying a string literal gives the literal's data address.
                if (d.array() instanceof Checked.StringLit s) push(string(s.bytes()));
                else address(d.array());
            }
            case Checked.Convert c -> {
                expression(c.operand());
                conversion(c.operand().type(), c.type());
            }
            case Checked.Unary u -> {
                expression(u.operand());
                emit(switch (u.op()) {
                    // Only long negation has a wide opcode.
                    case NEGATE -> wide(u.type()) ? Opcode.NEGL : Opcode.NEG;
                    case COMPLEMENT -> Opcode.NOT;
                    case NOT -> Opcode.LNOT;
                });
            }
            case Checked.Binary b -> binary(b);
            case Checked.PointerOffset p -> offset(p, false);
            // The byte difference is divided by the element size, with at least 1. For example,
            // two four-byte-element pointers 8 bytes apart give 2.
            case Checked.PointerDifference p -> {
                expression(p.left());
                expression(p.right());
                emit(Opcode.SUB);
                push(Math.max(1, ((Type.Pointer) p.left().type()).target().size()));
                emit(Opcode.DIV);
            }
            case Checked.Assign a -> {
                address(a.target());
                expression(a.value());
                // The store leaves the value on the stack as the assignment's result.
                emit(store(a.target().type()));
            }
            case Checked.CompoundAssign a -> {
                Type target = a.target().type();
                address(a.target());
                // DUP keeps the address for the store after the load consumes one copy.
                emit(Opcode.DUP);
                emit(load(target));
                expression(a.value());
                // For a pointer, the offset is narrowed from long if needed and scaled by the
                // element size. Otherwise the operation runs in the operation type and is
                // converted back to the target, so char += int adds as int and then applies
                // TOCHAR.
                if (target instanceof Type.Pointer pointer) {
                    if (wide(a.value().type())) emit(Opcode.TOINT);
                    push(Math.max(1, pointer.target().size()));
                    emit(Opcode.MUL);
                    emit(a.op() == telretra.lang.parse.Ast.BinaryOp.SUB ? Opcode.SUB : Opcode.ADD);
                } else {
                    emit(arithmetic(a.op(), a.operation()));
                    conversion(a.operation(), target);
                }
                emit(store(target));
            }
            case Checked.IncDec i -> {
                address(i.target());
                Type target = i.target().type();
                int step = target instanceof Type.Pointer pointer ? Math.max(1, pointer.target().size()) : 1;
                // The operands are the target's size, the signed step, and 0 for prefix or 1 for
                // postfix; a pointer steps by its element size, for example 4 for a four-byte
                // element.
                emit(Opcode.INCR, target.size(), i.increment() ? step : -step, i.prefix() ? 0 : 1);
            }
            case Checked.Conditional c -> {
                expression(c.condition());
                int otherwise = jump(Opcode.JZ);
                expression(c.then());
                int end = jump(Opcode.JMP);
                land(otherwise);
                expression(c.otherwise());
                land(end);
            }
            // Arguments are pushed left to right. Defined functions are called by their table
            // index, and any other symbol goes through NATIVE with its name's index, added on
            // first use.
            case Checked.Call c -> {
                for (Checked.Expr argument : c.arguments()) expression(argument);
                Integer function = functions.get(c.function());
                if (function != null) {
                    call(function);
                } else {
                    int index = natives.indexOf(c.function().name());
                    if (index < 0) {
                        index = natives.size();
                        natives.add(c.function().name());
                    }
                    emit(Opcode.NATIVE, index, c.arguments().size());
                    // Natives always leave a value.
                    if (c.type().isVoid()) emit(Opcode.POP);
                }
            }
            case Checked.Invalid invalid -> throw new IllegalArgumentException("an invalid tree has no code");
        }
    }

    /**
     * Both forms short-circuit and leave exactly 0 or 1. For AND with left 0, the first JZ lands
     * where 0 is pushed; when both sides are nonzero, 1 is pushed.
     */
    private void binary(Checked.Binary b) {
        switch (b.op()) {
            case AND, OR -> {
                boolean and = b.op() == telretra.lang.parse.Ast.BinaryOp.AND;
                expression(b.left());
                int first = jump(and ? Opcode.JZ : Opcode.JNZ);
                expression(b.right());
                int second = jump(and ? Opcode.JZ : Opcode.JNZ);
                push(and ? 1 : 0);
                int end = jump(Opcode.JMP);
                land(first);
                land(second);
                push(and ? 0 : 1);
                land(end);
            }
            case COMMA -> {
                discard(b.left());
                expression(b.right());
            }
            default -> {
                expression(b.left());
                expression(b.right());
                // The left operand's type chooses the wide form; comparisons and bitwise
                // operations use one opcode for both widths.
                emit(arithmetic(b.op(), b.left().type()));
            }
        }
    }

    /**
     * Short-circuit and comma operators are generated in `binary` and are rejected here.
     */
    private static Opcode arithmetic(telretra.lang.parse.Ast.BinaryOp op, Type type) {
        boolean wide = wide(type);
        return switch (op) {
            case MUL -> wide ? Opcode.MULL : Opcode.MUL;
            case DIV -> wide ? Opcode.DIVL : Opcode.DIV;
            case MOD -> wide ? Opcode.MODL : Opcode.MOD;
            case ADD -> wide ? Opcode.ADDL : Opcode.ADD;
            case SUB -> wide ? Opcode.SUBL : Opcode.SUB;
            case SHL -> wide ? Opcode.SHLL : Opcode.SHL;
            case SHR -> wide ? Opcode.SHRL : Opcode.SHR;
            case LT -> Opcode.LT;
            case GT -> Opcode.GT;
            case LE -> Opcode.LE;
            case GE -> Opcode.GE;
            case EQ -> Opcode.EQ;
            case NE -> Opcode.NE;
            case BIT_AND -> Opcode.AND;
            case BIT_XOR -> Opcode.XOR;
            case BIT_OR -> Opcode.OR;
            case AND, OR, COMMA -> throw new IllegalArgumentException(op.name());
        };
    }

    /** {@code pointer + offset * size}; a known array's index is checked when {@code checked}. */
    private void offset(Checked.PointerOffset p, boolean checked) {
        expression(p.pointer());
        expression(p.offset());
        if (wide(p.offset().type())) emit(Opcode.TOINT);
        if (checked && p.pointer() instanceof Checked.Decay decay
                && decay.array().type() instanceof Type.Array array && array.length() > 0) {
            emit(Opcode.CHECK, array.length());
        }
        // Element size 1 skips the multiply. For example, a ten-element array of four-byte ints at
        // index 3 emits CHECK 10, then scales to 12 and adds.
        int size = ((Type.Pointer) p.type()).target().size();
        if (size != 1) {
            push(Math.max(1, size));
            emit(Opcode.MUL);
        }
        emit(Opcode.ADD);
    }

    /** Leaves the address of an lvalue (or of a string literal). */
    private void address(Checked.Expr e) {
        switch (e) {
            case Checked.Variable v -> {
                // Locals are looked up first, so a local hides a global with the same symbol only
                // if both maps hold it.
                Integer local = locals.get(v.symbol());
                if (local != null) emit(Opcode.LOCAL, local);
                else push(globals.get(v.symbol()));
            }
            case Checked.Deref d -> {
                // Indexing a known array checks the index.
                if (d.pointer() instanceof Checked.PointerOffset p) offset(p, true);
                else expression(d.pointer());
            }
            case Checked.StringLit s -> push(string(s.bytes()));
            default -> throw new IllegalArgumentException("not an lvalue: " + e);
        }
    }

    /**
     * To void pops any value. To bool emits TOBOOL unless the value is already bool. To char emits
     * TOCHAR unless the source is char or bool. A long going to any non-long type is narrowed with
     * TOINT, and widening emits nothing.
     */
    private void conversion(Type from, Type to) {
        if (to.isVoid()) {
            if (!from.isVoid()) emit(Opcode.POP);
        } else if (to.equals(Type.BOOL)) {
            if (!from.equals(Type.BOOL)) emit(Opcode.TOBOOL);
        } else if (to.equals(Type.CHAR)) {
            if (!from.equals(Type.CHAR) && !from.equals(Type.BOOL)) emit(Opcode.TOCHAR);
        } else if (!wide(to) && wide(from)) {
            emit(Opcode.TOINT);
        }
    }

    private static boolean wide(Type type) {
        return type.equals(Type.LONG);
    }

    /**
     * Bool is loaded unsigned; other one-byte types use LOAD8, eight-byte types LOAD64, and all
     * other sizes 32 bits.
     */
    private static Opcode load(Type type) {
        if (type.equals(Type.BOOL)) return Opcode.LOADU8;
        return switch (type.size()) {
            case 1 -> Opcode.LOAD8;
            case 8 -> Opcode.LOAD64;
            default -> Opcode.LOAD32;
        };
    }

    private static Opcode store(Type type) {
        return switch (type.size()) {
            case 1 -> Opcode.STORE8;
            case 8 -> Opcode.STORE64;
            default -> Opcode.STORE32;
        };
    }

    // ---- layout and emission

    private int allocate(Type type) {
        // Aligns the end of the image and appends at least one byte. For example, with a length of
        // 13, an eight-byte long goes at 16 and the image grows to 24.
        int address = align(data.length, alignment(type));
        data = Arrays.copyOf(data, address + Math.max(1, type.size()));
        return address;
    }

    /** The address of a string literal in the data image, each text placed once. */
    private int string(byte[] bytes) {
        // Literals are appended unaligned, with one extra zero byte after their text.
        String key = new String(bytes, StandardCharsets.ISO_8859_1);
        Integer known = strings.get(key);
        if (known != null) return known;
        int address = data.length;
        data = Arrays.copyOf(data, address + bytes.length + 1);
        System.arraycopy(bytes, 0, data, address, bytes.length);
        strings.put(key, address);
        return address;
    }

    private static int alignment(Type type) {
        // An array aligns as its element does; other types align to their size, at least 1 and at
        // most 8.
        if (type instanceof Type.Array array) return alignment(array.element());
        return Math.max(1, Math.min(8, type.size()));
    }

    private static int align(int value, int to) {
        // Rounds up to a multiple of `to`, which must be positive; for example, align(13, 8) is
        // 16.
        return (value + to - 1) / to * to;
    }

    private int pc() {
        return code.size();
    }

    private void emit(Opcode op, int... operands) {
        code.add(op.ordinal());
        for (int operand : operands) code.add(operand);
    }

    private void push(int value) {
        emit(Opcode.PUSH, value);
    }

    private void pushConstant(long value) {
        // A value that fits in an int uses PUSH. Otherwise PUSHL carries the high half and then
        // the low half, so 1L << 32 emits 1, 0.
        if (value == (int) value) push((int) value);
        else emit(Opcode.PUSHL, (int) (value >> 32), (int) value);
    }

    private void call(int function) {
        emit(Opcode.CALL, function);
    }

    /** Emits a jump to be landed later; answers where its target goes. */
    private int jump(Opcode op) {
        // The operand -1 is a placeholder; the returned position is the operand's index, for
        // `land` or the break and continue lists.
        emit(op, -1);
        return pc() - 1;
    }

    /**
     * Points a pending jump at the current pc, so it only serves forward jumps.
     */
    private void land(int at) {
        code.set(at, pc());
    }

    /**
     * Arrays recurse into their element type, with a negative length shown as 0; pointers use the
     * platform pointer size.
     */
    private Program.Type debugType(Type type) {
        return switch (type) {
            case Type.Array array -> new Program.Type(Program.Kind.ARRAY, type.spelling(), type.size(),
                debugType(array.element()), Math.max(0, array.length()));
            case Type.Pointer pointer -> Program.Type.scalar(Program.Kind.POINTER, type.spelling(), Type.POINTER_SIZE);
            case Type.Primitive primitive -> Program.Type.scalar(switch (primitive.kind()) {
                case VOID -> Program.Kind.VOID;
                case BOOL -> Program.Kind.BOOL;
                case CHAR -> Program.Kind.CHAR;
                case INT -> Program.Kind.INT;
                case LONG -> Program.Kind.LONG;
            }, type.spelling(), type.size());
            // Any other type, such as a function type, is shown as void with size 0.
            default -> Program.Type.scalar(Program.Kind.VOID, type.spelling(), 0);
        };
    }
}
