/*
 * Compiles C text through the front end under the sandbox profile and walks the checked tree that
 * results, to see that C's implicit conversions show up as explicit nodes.
 */
package telretra.lang.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Map;

import org.junit.jupiter.api.Test;

import telretra.lang.compile.CompilationResult;
import telretra.lang.compile.FrontEnd;
import telretra.lang.profile.Profiles;
import telretra.lang.source.SourceManager;

class CheckerTest {

  /**
   * Fails the test unless the compile succeeds, then returns the program's first function.
   */
  private static Checked.Function only(String text) {
    var result = FrontEnd.compile(new SourceManager(), Map.of("main.c", text), "main.c",
        Profiles.SANDBOX);
    return assertInstanceOf(CompilationResult.Success.class, result).program().functions().get(0);
  }

  /** The back end relies on every conversion, decay and scaling being a node of its own. */
  @Test
  void conversionsDecayAndIndexingAreExplicit() {
    // Statement 0 declares the array, 1 declares n and 2 is the return. In a[1] + 1L the char
    // element is widened to long before the add. The element is a dereference of the decayed array
    // offset by the index.
    var main = only("int main(void) { char a[4]; long n = a[1] + 1L; return n; }");
    var declare = assertInstanceOf(Checked.Declare.class, main.body().statements().get(1));
    var sum = assertInstanceOf(Checked.Binary.class,
        assertInstanceOf(Checked.Value.class, declare.init()).value());
    assertEquals(Type.LONG, sum.type());
    var widened = assertInstanceOf(Checked.Convert.class, sum.left());
    var element = assertInstanceOf(Checked.Deref.class, widened.operand());
    assertEquals(Type.CHAR, element.type());
    var offset = assertInstanceOf(Checked.PointerOffset.class, element.pointer());
    assertInstanceOf(Checked.Decay.class, offset.pointer());
    var returned = assertInstanceOf(Checked.Return.class, main.body().statements().get(2));
    // n is long but main returns int, so the returned value is already typed int.
    assertEquals(Type.INT, returned.value().type());
  }
}
