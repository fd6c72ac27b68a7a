/*
 * Shows the settings screen, where each switch mirrors a boolean stored in the "settings" shared
 * preferences and writes its new state back under the same key when tapped. onCreateView inflates
 * the layout and opens the preferences and one shared editor, then bindViews looks up every view
 * and loads the stored values. Listeners are attached after that because they use the fields
 * bindViews fills. A changelog button opens a dialog, a remove-ads button starts a purchase
 * through the host activity, and between onStart and onStop the fragment listens on EventBus so a
 * RemoveAdsEvent can hide that button.
 */
package com.seltemex.yugiohrulingnew.calculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.seltemex.yugiohrulingnew.MainActivity;
import com.seltemex.yugiohrulingnew.R;
import com.seltemex.yugiohrulingnew.model.RemoveAdsEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsFragment extends Fragment {

    View rootView;
    SharedPreferences preferences;
    SwitchCompat calculatorSoundSwitch;
    SwitchCompat alphabeticalSwitch;
    SwitchCompat calculatorScreenSwitch;
    SwitchCompat downloadImagesSwitch;
    Button removeAdsButton;
    Button changelogButton;
    /**
     * Created once in onCreateView and shared by all four switch listeners, so each tap reuses the
     * same editor.
     */
    SharedPreferences.Editor editor = null;

    /**
     * Must run after rootView and preferences are assigned. Every key is read with a default of
     * false, so on a first run with no stored values all switches start off and the remove-ads
     * button is visible.
     */
    private void bindViews() {
        removeAdsButton = (Button) rootView.findViewById(R.id.setting_remove_ads_btn);
        // The button is hidden only when the flag stored under this key is true; a missing key
        // counts as false.
        if (preferences.getBoolean("ambere_p_url_dipe", false)) {
            removeAdsButton.setVisibility(View.GONE);
        }
        else {
            removeAdsButton.setVisibility(View.VISIBLE);
        }

        // Each key string below must match, in case and spacing, the one its click listener writes
        // in onCreateView, or the switch would not show what was saved.
        calculatorSoundSwitch = (SwitchCompat) rootView.findViewById(R.id.setting_calculator_sound);
        if (preferences.getBoolean("Calculator sound", false)) {
            calculatorSoundSwitch.setChecked(true);
        } else {
            calculatorSoundSwitch.setChecked(false);
        }

        alphabeticalSwitch = (SwitchCompat) rootView.findViewById(R.id.setting_ruling_order_alpha);
        if (preferences.getBoolean("Order alphabetically", false)) {
            alphabeticalSwitch.setChecked(true);
        } else {
            alphabeticalSwitch.setChecked(false);
        }

        calculatorScreenSwitch = (SwitchCompat) rootView.findViewById(R.id.setting_calculator_screen);
        if (preferences.getBoolean("Calculator screen", false)) {
            calculatorScreenSwitch.setChecked(true);
        } else {
            calculatorScreenSwitch.setChecked(false);
        }

        downloadImagesSwitch = (SwitchCompat) rootView.findViewById(R.id.setting_ruling_image_download);
        if (preferences.getBoolean("Ruling Download Images", false)) {
            downloadImagesSwitch.setChecked(true);
        } else {
            downloadImagesSwitch.setChecked(false);
        }
        
        // The changelog button has no stored state; only its click listener is added later.
        changelogButton = (Button) rootView.findViewById(R.id.settings_changelos_btn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settings,
                container, false);

        // Every key this class reads or writes lives in this one private preferences file.
        preferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        if (preferences != null) {
            editor = preferences.edit();
        }

        bindViews();

        // A click listener, not a checked-change listener, so setChecked in bindViews never writes
        // back. By the time onClick runs the switch has already toggled, so isChecked gives the
        // new state: tapping an off switch stores true.
        calculatorSoundSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((SwitchCompat) v).isChecked()) {
                    editor.putBoolean("Calculator sound", true);
                } else {
                    editor.putBoolean("Calculator sound", false);
                }

                // commit writes before returning, so the new value is already stored when the
                // listener ends.
                editor.commit();
            }
        });

        // Same pattern as the sound switch, under the key bindViews reads for this switch.
        downloadImagesSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((SwitchCompat) v).isChecked()) {
                    editor.putBoolean("Ruling Download Images", true);
                } else {
                    editor.putBoolean("Ruling Download Images", false);
                }

                editor.commit();
            }
        });

        alphabeticalSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((SwitchCompat) v).isChecked()) {
                    editor.putBoolean("Order alphabetically", true);
                } else {
                    editor.putBoolean("Order alphabetically", false);
                }

                editor.commit();
            }
        });

        calculatorScreenSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((SwitchCompat) v).isChecked()) {
                    editor.putBoolean("Calculator screen", true);
                } else {
                    editor.putBoolean("Calculator screen", false);
                }

                editor.commit();
            }
        });

        changelogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangelogDialog dialog = new ChangelogDialog();
                // The dialog goes into the activity's fragment manager, not this fragment's child
                // manager, under the tag "ciao".
                dialog.show(getActivity().getSupportFragmentManager(), "ciao");
            }
        });

        // The cast requires the host activity to be MainActivity; the purchase flow itself runs
        // there.
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).launchPurchase();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the call in onStop(). The order there is reversed, so the pair is undone
        // in the opposite order to super.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus delivers this only while the fragment is registered, between onStart and onStop;
     * the button is hidden straight away without rereading preferences.
     */
    @Subscribe
    public void onMessageEvent(RemoveAdsEvent event){
        removeAdsButton.setVisibility(View.GONE);
    }
}
