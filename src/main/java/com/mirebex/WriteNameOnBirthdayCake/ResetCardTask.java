/*
 * Runnable that onApplyChangesClicked posts with a 1000 ms delay: it dismisses the options dialog,
 * bakes the current card into the background through the SDK-dependent save, then resets text,
 * typeface, color and rotation and reopens the editor.
 */
package com.mirebex.WriteNameOnBirthdayCake;

import android.graphics.Color;
import android.os.Build;
import android.view.View;

//Resets the card view and restores default values
class ResetCardTask implements Runnable {
    final Customize owner;

    ResetCardTask(Customize customize){
        owner = customize;
    }

    @Override  public void run(){
        owner.optionsDialog.dismiss();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

            owner.saveCardToInternal();
        }
        else {
            owner.saveCardToExternal();
        }

        owner.cardText.setText(null);
        owner.mainPanel.setVisibility(View.GONE);
        owner.savedPanel.setVisibility(View.GONE);
        owner.editPanel.setVisibility(View.VISIBLE);
        owner.textOptionsPanel.setVisibility(View.GONE);
        owner.shareButton.setVisibility(View.VISIBLE);
        owner.bottomBar.setVisibility(View.VISIBLE);
        // setText("") fires the TextWatcher, which blanks the card and enables done; hasSavedCard
        // 2 below lets share and options work without new text.
        owner.textInput.setText("");
        owner.cardText.setTypeface(null);
        owner.cardText.setHint("Enter your Text.");
        owner.savedText = "";
        owner.cardText.setTextColor(Color.parseColor("#1BD8C8"));
        owner.cardText.setPivotX(owner.cardText.getWidth() / 2);
        owner.cardText.setPivotY(owner.cardText.getHeight() / 2);
        owner.cardText.setRotation(0);
        owner.progressDialog.dismiss();
        owner.textSetState = 2;
        owner.textState = 2;
        owner.textSaved = 0;
        owner.backState = 0;
        owner.hasSavedCard = 2;
    }
}
