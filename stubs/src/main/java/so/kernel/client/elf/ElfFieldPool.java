// Stand-in of the host framework (the real one cannot be had): where pages get their entry fields.
package so.kernel.client.elf;

public class ElfFieldPool {
  public ElfField getKTextField() { return new ElfField(); }

  public ElfField getElfField() { return new ElfField(); }

  /** A field for a date. */
  public ElfField getKPopupBox() { return new ElfField(); }
}
