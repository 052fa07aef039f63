/*
 * Declares an activity with no members of its own; all its behaviour comes from
 * Jego3SAppCompatActivity.
 */
package co.briberix;

import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class AcntCustReportAct extends Jego3SAppCompatActivity {
}
