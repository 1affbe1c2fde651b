package telretra.common.terminal;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import telretra.common.config.TelretraConfig;

/**
 * The pure decisions behind every file operation the editor can request: validation, the quotas and
 * the protected names.
 *
 * <p>A refusal is a message key, never prose. Counting rules worth remembering:
 *
 * <ul>
 *   <li>A rewrite of an existing file is never refused for the file count, only new files are.
 *   <li>Creating or renaming to a name already taken is refused.
 *   <li>{@code main.c} can be neither renamed nor deleted.
 * </ul>
 */
public final class FileOperations {

  /** Too large: arguments are the maximum file count and the maximum characters per file. */
  public static final String TOO_LARGE_KEY = "ui.telretra.terminal.project_too_large";
  /** Invalid name: argument is the rejected path. */
  public static final String INVALID_NAME_KEY = "ui.telretra.terminal.invalid_file_name";

  /** Name rejected by the file-name rule. */
  public static final String INVALID_NAME = "invalid_name";
  /** Name already taken. */
  public static final String EXISTS = "exists";
  /** Quota of files already reached. */
  public static final String TOO_MANY = "too_many";
  /** Operation on the main file. */
  public static final String MAIN_PROTECTED = "main_protected";
  /** Operation on a file that does not exist. */
  public static final String ABSENT = "absent";

  /** A reason to refuse a file write: translation key and its arguments. */
  public record Refusal(String key, List<Object> arguments) {
    public Refusal {
      // The arguments are copied, so the refusal does not change when the caller's list does.
      arguments = List.copyOf(arguments);
    }
  }

  /** The sentinel refusal keys. */
  public static final Set<String> KEYS =
      Set.of(INVALID_NAME, EXISTS, TOO_MANY, MAIN_PROTECTED, ABSENT);

  private FileOperations() {}

  /**
   * Why {@code path} cannot receive {@code chars} characters among {@code files}, or empty when it
   * can. A file already present is never refused for the file count.
   */
  public static Optional<Refusal> refuseWrite(
      Set<String> files, String path, int chars, TelretraConfig config) {
    // The name is checked first, so an invalid path reports the name, not the quota.
    if (!ProgramCompiler.isValidPath(path)) {
      return Optional.of(new Refusal(INVALID_NAME_KEY, List.of(path)));
    }
    // The size limit applies to rewrites too; only the file-count limit is waived for a path
    // already present.
    if (chars > config.projectMaxFileChars()
        || (!files.contains(path) && files.size() >= config.projectMaxFiles())) {
      return Optional.of(
          new Refusal(TOO_LARGE_KEY, List.of(config.projectMaxFiles(), config.projectMaxFileChars())));
    }
    return Optional.empty();
  }

  /** Why creating {@code path} is impossible, or empty when it is allowed. */
  public static Optional<String> refuseCreate(Set<String> files, String path) {
    if (!ProgramCompiler.isValidPath(path)) {
      return Optional.of(INVALID_NAME);
    }
    if (files.contains(path)) {
      return Optional.of(EXISTS);
    }
    // The file cap here is the fixed MAX_FILES, not the configured projectMaxFiles used by refuseWrite.
    if (files.size() >= TerminalBlockEntity.MAX_FILES) {
      return Optional.of(TOO_MANY);
    }
    return Optional.empty();
  }

  /** Why renaming {@code from} into {@code to} is impossible, or empty when it is allowed. */
  public static Optional<String> refuseRename(Set<String> files, String from, String to) {
    // main.c is checked before it is looked up, so it reports MAIN_PROTECTED even when absent.
    if (from.equals("main.c")) {
      return Optional.of(MAIN_PROTECTED);
    }
    if (!files.contains(from)) {
      return Optional.of(ABSENT);
    }
    if (!ProgramCompiler.isValidPath(to)) {
      return Optional.of(INVALID_NAME);
    }
    if (files.contains(to)) {
      return Optional.of(EXISTS);
    }
    return Optional.empty();
  }

  /** Why deleting {@code path} is impossible, or empty when it is allowed. */
  public static Optional<String> refuseDelete(Set<String> files, String path) {
    if (path.equals("main.c")) {
      return Optional.of(MAIN_PROTECTED);
    }
    if (!files.contains(path)) {
      return Optional.of(ABSENT);
    }
    return Optional.empty();
  }
}
