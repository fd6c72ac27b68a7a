package com.seltemex.yugiohrulingnew.calculator;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.seltemex.yugiohrulingnew.R;
import com.seltemex.yugiohrulingnew.adapter.ChangelogAdapter;
import com.seltemex.yugiohrulingnew.model.Changelog;

/**
 * Dialog listing Changelog.getEntries(), with a button that opens an email chooser for feedback.
 */
public class ChangelogDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View rootView = LayoutInflater
                .from(getContext())
                .inflate(R.layout.dialog_changelog, null, false);
        ((ListView)rootView.findViewById(R.id.dialog_changelog_list))
                .setAdapter(new ChangelogAdapter(getContext(), Changelog.getEntries()));
        ((ImageView) rootView.findViewById(R.id.dialog_changelog_send_email_btn)).setOnClickListener(view -> {
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email. The
            // subject is prefilled.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "feedback@mail.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Yu Gi Oh Ruling Android App");
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        });

        return new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle("What's new!")
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                })
                .setView(rootView)
                .create();
    }
}
