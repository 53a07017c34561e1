package com.ixleza.pdfdoc.generating.annotations;

/** A subclass of ReviewProcess specifying an unknown process or unknown
 * valid values for a known process.
 *
 */
public class UnknownReview extends ReviewProcess {

  private String processName;
  @Override
  public String getProcessName() { return processName; }  

  public UnknownReview(String processName, String code) {
    super(new String[] {code});
    this.processName = processName;
  }
}
