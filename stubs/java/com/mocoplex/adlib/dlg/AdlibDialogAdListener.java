// Stand-in for the AdLib SDK's AdlibDialogAdListener (com.mocoplex.adlib.dlg), which no registry here serves:
// the two buttons of the dialog ad.
package com.mocoplex.adlib.dlg;

public interface AdlibDialogAdListener {
    void onLeftClicked();

    void onRightClicked();
}
