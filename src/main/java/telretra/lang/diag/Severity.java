package telretra.lang.diag;

import java.util.Locale;

/** How serious a diagnostic is; only {@link #ERROR} blocks compilation. */
public enum Severity {
  ERROR,
  WARNING,
  NOTE;

  /** The key of the localised label, {@code diag.label.error} for example. */
  public String labelKey() {
    return "diag.label." + name().toLowerCase(Locale.ROOT);
  }
}
