// Stand-in for the xPDA printer SDK's PosPrintStateInfo (not obtainable): a printer's state, which the app only
// writes to its log.
package com.pos.sdk.printer;

public class PosPrintStateInfo {
}
