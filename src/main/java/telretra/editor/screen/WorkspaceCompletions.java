package telretra.editor.screen;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import telretra.editor.model.EditorModel;
import telretra.lang.edit.CompletionList;
import telretra.lang.edit.EditingService;
import telretra.lang.edit.Hover;
import telretra.lang.edit.LibraryIndexes;
import telretra.lang.edit.Location;
import telretra.lang.edit.Position;
import telretra.lang.edit.Range;
import telretra.lang.edit.SignatureHelp;
import telretra.lang.edit.Workspace;
import telretra.lang.libc.StandardHeaders;
import telretra.lang.profile.LanguageProfile;
import telretra.lang.profile.Profiles;

/// The offline completion provider: one language service behind the whole editor &#8212; an
/// [EditingService] over a [Workspace] of the buffer the user is looking at (and any file
/// the editor names as open also).
///
/// Every question re-ingests the buffer text first; the workspace is only updated when the
/// text differs from what it already holds. Providers for other files share the same
/// workspace and service.
public final class WorkspaceCompletions implements EditorModel.CompletionProvider {

  private final Workspace workspace;
  private final EditingService service;
  private final String path;

  /**
   * A provider over the open files, answering for the focused buffer.
   *
   * @param path the focused buffer's path
   * @param files every open file's contents keyed by path; the focused one included
   */
  public WorkspaceCompletions(String path, Map<String, String> files) {
    this(path, files, Profiles.SANDBOX);
  }

  /**
   * A provider over the open files under a profile, answering for the focused buffer.
   *
   * @param path the focused buffer's path
   * @param files every open file's contents keyed by path; the focused one included
   * @param profile the language profile the program is compiled under
   */
  public WorkspaceCompletions(String path, Map<String, String> files, LanguageProfile profile) {
    this.workspace = new Workspace();
    this.path = path;
    // Every given file is opened before the focused path is checked, so a supplied text for it
    // wins over the empty fallback.
    files.forEach(workspace::open);
    // The focused path is always open, even when no text was given for it.
    if (!workspace.contains(path)) {
      workspace.open(path, "");
    }
    this.service =
        EditingService.builder(workspace)
            .profile(profile)
            .library(LibraryIndexes.standard())
            .systemHeaders(StandardHeaders::new)
            .build();
  }

  /**
   * Shares workspace and service, so all providers from one root see each other's files and one
   * analysis count.
   */
  private WorkspaceCompletions(WorkspaceCompletions shared, String path) {
    this.workspace = shared.workspace;
    this.service = shared.service;
    this.path = path;
    if (!workspace.contains(path)) {
      workspace.open(path, "");
    }
  }

  @Override
  public EditorModel.CompletionProvider forFile(String path) {
    // Returns this for its own path, avoiding a second provider for the same buffer.
    return path.equals(this.path) ? this : new WorkspaceCompletions(this, path);
  }

  @Override
  public void fileChanged(String path, String text) {
    // Reopens only when the text differs or the path is not yet held; equal text leaves the
    // workspace as is, so repeated queries on an unchanged buffer need not trigger a fresh
    // analysis.
    if (!workspace.text(path).map(text::equals).orElse(false)) {
      workspace.open(path, text);
    }
  }

  @Override
  public void fileRemoved(String path) {
    workspace.close(path);
  }

  @Override
  public CompletionList complete(String text, Position position) {
    // Each query first syncs the caller's text, so answers always reflect the text passed in, not
    // an older copy.
    sync(text);
    return service.completion(path, position);
  }

  @Override
  public Optional<Location> definition(String text, Position at) {
    sync(text);
    return service.definition(path, at);
  }

  @Override
  public Optional<SignatureHelp> signatureHelp(String text, Position at) {
    sync(text);
    return service.signatureHelp(path, at);
  }

  @Override
  public Optional<Hover> hover(String text, Position at) {
    sync(text);
    return service.hover(path, at);
  }

  @Override
  public List<Range> foldingRanges(String text) {
    sync(text);
    return service.foldingRanges(path);
  }

  @Override
  public Optional<String> documentation(String docKey, String locale) {
    // Needs no sync: documentation comes from the library index, not the buffer.
    return service.library().documentation(docKey, locale);
  }

  /** @return how many analyses the service has performed */
  long analysisCount() {
    return service.analysisCount();
  }

  private void sync(String text) {
    fileChanged(path, text);
  }
}
