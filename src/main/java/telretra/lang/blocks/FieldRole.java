package telretra.lang.blocks;

/** What a field of a block holds. */
public enum FieldRole {
  /** The declared or called name. */
  NAME,
  /** The type written before a name. */
  TYPE,
  /** A value: an initializer, a returned or assigned value, a case label. */
  VALUE,
  /** The condition of a branch or loop. */
  CONDITION,
  /** A {@code for}'s first clause. */
  INIT,
  /** A {@code for}'s last clause. */
  STEP,
  /** The arguments of a call or the parameters of a function. */
  ARGUMENTS,
  /** The whole text of a block without a finer shape. */
  TEXT
}
