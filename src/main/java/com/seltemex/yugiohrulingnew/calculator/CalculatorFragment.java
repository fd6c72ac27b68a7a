/*
 * Runs a two-player life point calculator screen: digit buttons fill a buffer of up to four
 * characters, and the plus and minus buttons apply it to the local player or the opponent. Both
 * totals become 8000 after a reset. Each change is appended to a history list tagged with a rising
 * operation number. After every change the list is written as JSON, and both displayed totals as
 * strings, into the "history operation" preferences, so restoreState can rebuild them on each
 * resume. The shown TextViews hold the real totals, and each operation parses them first. Dice and
 * coin dialogs animate random images with short CountDownTimers, while a match countdown on the
 * timer button is built by startTimer, run by startCountdown, and has its remaining milliseconds
 * saved on pause and in onStop.
 */
package com.seltemex.yugiohrulingnew.calculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltemex.yugiohrulingnew.R;
import com.seltemex.yugiohrulingnew.SoundPlayer;
import com.seltemex.yugiohrulingnew.adapter.LpHistoryAdapter;
import com.seltemex.yugiohrulingnew.util.Typefaces;
import com.seltemex.yugiohrulingnew.model.LPStory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * One click listener serves every button, and onClick dispatches on the view id. Views are bound
 * and preferences opened in onCreateView, so every handler assumes that method has run.
 */
public class CalculatorFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    /**
     * Scratch copies of each total, parsed again from the TextViews at the start of every
     * operation, so the displayed text is what counts.
     */
    int lpYou, lpOppo;
    /**
     * Number given to the next history entry. It only rises until a reset, and restoreState sets
     * it to one past the last stored entry so numbers stay unique after a reload.
     */
    int opCount = 0;
    /**
     * Length in milliseconds of the countdown last built by startTimer.
     */
    long timerDuration;
    /**
     * Milliseconds left at the last tick, or 0 when nothing has ticked since a new time was set or
     * the countdown finished. onStop saves it and pauseCountdown rebuilds from it.
     */
    long timeRemaining;
    View rootView;
    SoundPlayer soundPlayer;
    LpHistoryAdapter historyAdapter;
    /**
     * Seeded from the clock; supplies dice faces and animation lengths.
     */
    private final Random random = new Random(System.currentTimeMillis());
    Button btn0, btn00, btn000, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnHalve,
            btnDelete, btnUndo, btnReset, btnDice, btnCoin, btnStory, btnYouPositive, btnYouNegative, btnOppoPositive,
            btnOppoNegative, btnTimer;
    TextView textLpYou, textLpOpponent, textLpEditor;
    SharedPreferences historyPrefs, settingsPrefs;
    LifeCountdown lifeCountdown;
    /**
     * Digits typed so far, at most four characters, so the largest amount is 9999. Leading zeros
     * are kept as typed.
     */
    StringBuilder inputBuffer = new StringBuilder("");
    /**
     * Entries are appended in opNumber order, and undo removes one by its number rather than by
     * its index.
     */
    public List<LPStory> history = new ArrayList<>();
    List<String> players = Arrays.asList("Me", "Oppo");
    /**
     * Row last tapped in the halve dialog, as an index into players. It keeps its value between
     * dialogs and starts at 0, so Confirm with no tap halves "Me".
     */
    int selectedPlayer;
    /**
     * showTimerMenu compares the tapped row with these exact strings.
     */
    List<String> timerOptions = Arrays.asList("Set New Time", "Start Time", "Pause Time");
    /**
     * Filled by loadRollImages. The dice animation picks among the first six images and the coin
     * animation alternates the first two, so the resource arrays need at least that many.
     */
    ArrayList<Drawable> diceImages = new ArrayList<>(), coinImages = new ArrayList<>();

    /* Applies the font to the buttons with icons */
    private void applyFont() {
        Typeface fontAwesome = Typefaces.get(getActivity(), Typefaces.FontFile.FONT_AWESOME);
        btnDelete.setTypeface(fontAwesome);
        btnStory.setTypeface(fontAwesome);
        btnYouPositive.setTypeface(fontAwesome);
        btnYouNegative.setTypeface(fontAwesome);
        btnOppoPositive.setTypeface(fontAwesome);
        btnOppoNegative.setTypeface(fontAwesome);
    }

    /**
     * Returns the number of the newest entry, or null for an empty history, which undoOperation
     * treats as nothing to undo.
     */
    private Integer getLastOpNumber(List<LPStory> history) {
        if (history.size() > 0) {
            return history.get(history.size() - 1).getOpNumber();
        }
        return null;
    }

    /**
     * Builds a fresh countdown that is not yet running and shows its length on the timer button;
     * startCountdown must be called to run it. A nonzero timerElapsed is used as the length in
     * milliseconds. Otherwise timerDuration is taken as minutes, e.g. 5 gives 5 * 60 s = 300000
     * ms.
     */
    private void startTimer(long timerElapsed, int timerDuration, boolean setNewTime) {
        // Drops a saved pause position so restoreState does not bring back the old countdown over
        // the new one. The old countdown's last tick goes too, so onStop does not save it again.
        if (setNewTime) {
            historyPrefs.edit().remove("timeElapsed").commit();
            timeRemaining = 0;
        }
        this.timerDuration = timerElapsed == 0 ? TimeUnit.SECONDS.toMillis(timerDuration * 60) : timerElapsed;
        // Any previous countdown is cancelled first, so it stops writing to the button before the
        // new one replaces it.
        if (null != lifeCountdown) {
            lifeCountdown.cancel();
            lifeCountdown = null;
        }
        lifeCountdown = new LifeCountdown(this.timerDuration, 1000);
        // formatTime keeps only minutes modulo 60, so a full 60 minutes (3600000 ms) would read
        // 00:00; that case is written out by hand.
        if (this.timerDuration == 3600000) {
            btnTimer.setText("60:00");
        } else {
            btnTimer.setText(formatTime(this.timerDuration));
        }
    }

    /**
     * Shows a random die face at every tick and calls the callback when time runs out. The face
     * left showing is the result.
     */
    public class DiceRollTimer extends CountDownTimer {
        private ImageView imageView;
        private RollCallback callback;

        public DiceRollTimer(long millisInFuture, long countDownInterval, ImageView imageView, RollCallback callback) {
            super(millisInFuture, countDownInterval);
            this.imageView = imageView;
            this.callback = callback;
        }

        @Override
        public void onFinish() {
            callback.onFinished();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // nextInt(6) gives 0 to 5, so only the first six images are ever used.
            imageView.setImageDrawable(diceImages.get(random.nextInt(6)));
        }
    }

    /**
     * Flips between the first two coin images each tick. The side showing at the end is the
     * result.
     */
    public class CoinTossTimer extends CountDownTimer {
        private ImageView imageView;
        private RollCallback callback;
        private int frameIndex = 0;

        public CoinTossTimer(long millisInFuture, long countDownInterval, ImageView imageView, RollCallback callback) {
            super(millisInFuture, countDownInterval);
            this.imageView = imageView;
            this.callback = callback;
        }

        @Override
        public void onFinish() {
            callback.onFinished();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // frameIndex % 2 alternates 0, 1, 0, ..., so the number of ticks, set by the random
            // duration, decides the final side.
            imageView.setImageDrawable(coinImages.get(frameIndex % 2));
            frameIndex++;
        }
    }

    private enum RandomEvent {
        TOSS_A_COIN,
        ROLLS_A_DICE
    }

    /**
     * Called once an animation ends; the dialogs use it to enable their button again.
     */
    private interface RollCallback {
        void onFinished();
    }

    /**
     * Starts a dice or coin animation of random length that ticks every 150 ms. The length is 2000
     * plus a value from -1000 to 2000, so it runs from 1000 to 4000 ms; e.g. nextInt returning 500
     * gives 1500 ms. A null view does nothing, and the callback is then never called.
     */
    private void playRandomAnimation(ImageView imageView, RandomEvent event, RollCallback callback) {
        if (null == imageView) return;

        int interval = 150;
        int basicDuration = 2000;
        int additionalDuration = random.nextInt(3001) - 1000;

        switch (event) {
            case ROLLS_A_DICE:
                new DiceRollTimer(basicDuration + additionalDuration, interval, imageView, callback).start();
                break;
            case TOSS_A_COIN:
                new CoinTossTimer(basicDuration + additionalDuration, interval, imageView, callback).start();
                break;
        }
    }

    /**
     * Adds the typed amount to one player's total or subtracts it, records the change in history,
     * saves the state and plays a sound, then always empties the input. Any operation other than
     * "add" subtracts, and any player other than "Me" means the opponent.
     */
    private void applyLpChange(String player, String operation) {
        // Leading zeros are stripped; an amount of zero changes nothing
        boolean hasAmount = !textLpEditor.getText().toString().replaceFirst("^0+(?!$)", "").equals("0");
        if (hasAmount) {
            if (player.equals("Me")) {
                // The current total comes from the display, e.g. 8000 minus a buffer of "0500"
                // gives 7500.
                lpYou = Integer.parseInt(textLpYou.getText().toString());
                if (!operation.equals("add")) {
                    lpYou = lpYou - Integer.parseInt(inputBuffer.toString());
                    // onMeLifeZero writes the new total; a total of 0 or less is shown as 0 and
                    // ends the game.
                    onMeLifeZero();
                } else {
                    lpYou = lpYou + Integer.parseInt(inputBuffer.toString());
                    textLpYou.setText(Integer.toString(lpYou));
                }
            } else {
                lpOppo = Integer.parseInt(textLpOpponent.getText().toString());
                if (!operation.equals("add")) {
                    lpOppo = lpOppo - Integer.parseInt(inputBuffer.toString());
                    onOppoLifeZero();
                } else {
                    lpOppo = lpOppo + Integer.parseInt(inputBuffer.toString());
                    textLpOpponent.setText(Integer.toString(lpOppo));
                }
            }
            if (operation.equals("add")) {
                // The raw buffer is stored after the sign, e.g. "+0500", and undoOperation later
                // parses everything after the first character.
                history.add(new LPStory(player, "+" + inputBuffer.toString(), opCount));
            } else {
                history.add(new LPStory(player, "-" + inputBuffer.toString(), opCount));
            }
            // Saves the displayed texts, so a total clamped to 0 is stored as 0.
            saveState(history, textLpYou.getText().toString(), textLpOpponent.getText().toString());

            soundPlayer.playSound(3);
            // The number goes to the new entry first and is only then advanced.
            opCount++;
        }
        clearInput();
    }

    /**
     * Writes the history as JSON and both totals as strings in one commit. restoreState reads them
     * back only when all three are present.
     */
    private void saveState(List<LPStory> history, String me, String op) {
        SharedPreferences.Editor historyPrefEditor = historyPrefs.edit();
        Gson gson = new Gson();
        String jsonString = gson.toJson(history);
        historyPrefEditor.putString("history operation", jsonString);
        historyPrefEditor.putString("myLifepoints", me);
        historyPrefEditor.putString("OppLifepoints", op);
        historyPrefEditor.commit();
    }

    /**
     * Looks up every button and text view in rootView, so it must run after the layout is inflated
     * and before fonts or listeners are applied.
     */
    private void bindViews() {
        btn0 = (Button) rootView.findViewById(R.id.b0);
        btn00 = (Button) rootView.findViewById(R.id.b00);
        btn000 = (Button) rootView.findViewById(R.id.b000);
        btn1 = (Button) rootView.findViewById(R.id.b1);
        btn2 = (Button) rootView.findViewById(R.id.b2);
        btn3 = (Button) rootView.findViewById(R.id.b3);
        btn4 = (Button) rootView.findViewById(R.id.b4);
        btn5 = (Button) rootView.findViewById(R.id.b5);
        btn6 = (Button) rootView.findViewById(R.id.b6);
        btn7 = (Button) rootView.findViewById(R.id.b7);
        btn8 = (Button) rootView.findViewById(R.id.b8);
        btn9 = (Button) rootView.findViewById(R.id.b9);
        btnHalve = (Button) rootView.findViewById(R.id.b_halve);
        btnDelete = (Button) rootView.findViewById(R.id.b_delete);
        btnUndo = (Button) rootView.findViewById(R.id.b_undo);
        btnReset = (Button) rootView.findViewById(R.id.b_reset);
        btnDice = (Button) rootView.findViewById(R.id.b_dice);
        btnCoin = (Button) rootView.findViewById(R.id.b_coin);
        btnStory = (Button) rootView.findViewById(R.id.b_story);
        btnYouPositive = (Button) rootView.findViewById(R.id.b_you_positive);
        btnYouNegative = (Button) rootView.findViewById(R.id.b_you_negative);
        btnOppoPositive = (Button) rootView.findViewById(R.id.b_oppo_positive);
        btnOppoNegative = (Button) rootView.findViewById(R.id.b_oppo_negative);
        btnTimer = (Button) rootView.findViewById(R.id.b_timer);
        textLpYou = (TextView) rootView.findViewById(R.id.t_lp_you);
        textLpOpponent = (TextView) rootView.findViewById(R.id.t_lp_opponent);
        textLpEditor = (TextView) rootView.findViewById(R.id.t_lpeditor);
    }

    private void setListeners() {
        btn0.setOnClickListener(this);
        btn00.setOnClickListener(this);
        btn000.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btnHalve.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnUndo.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnDice.setOnClickListener(this);
        btnCoin.setOnClickListener(this);
        btnStory.setOnClickListener(this);
        btnYouPositive.setOnClickListener(this);
        btnYouNegative.setOnClickListener(this);
        btnOppoPositive.setOnClickListener(this);
        btnOppoNegative.setOnClickListener(this);
        btnTimer.setOnClickListener(this);
    }

    /**
     * Drops the last typed character. When the buffer ends up empty the editor shows "0", so
     * applyLpChange sees no amount.
     */
    private void deleteDigit() {
        if (inputBuffer.length() > 0) {
            inputBuffer.setLength(inputBuffer.length() - 1);
            textLpEditor.setText(inputBuffer);
        }
        if (inputBuffer.length() == 0) {
            textLpEditor.setText("0");
        }
    }

    //Analizza i dati del player sconfitto e mostra il dialog con il risultato
    private void onMeLifeZero() {
        // A total at or below zero is shown as 0 and ends the game; otherwise the new total is
        // displayed.
        if (lpYou <= 0) {
            textLpYou.setText("0");
            showResult("Me");
        } else {
            textLpYou.setText(Integer.toString(lpYou));
        }
    }

    private void onOppoLifeZero() {
        if (lpOppo <= 0) {
            textLpOpponent.setText("0");
            showResult("Oppo");
        } else {
            textLpOpponent.setText(Integer.toString(lpOppo));
        }
    }

    /**
     * Empties the buffer and shows 0; trimToSize also releases its spare capacity.
     */
    private void clearInput() {
        inputBuffer.setLength(0);
        inputBuffer.trimToSize();
        textLpEditor.setText("0");
    }

    /**
     * Asks before resetting. Yes sets both totals to 8000 and clears the history, the operation
     * counter and the whole preferences file, including any saved timer position.
     */
    private void confirmReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Are you sure to reset?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearInput();
                textLpYou.setText("8000");
                textLpOpponent.setText("8000");
                historyPrefs.edit().clear().commit();
                history.clear();
                opCount = 0;

            }
        });
        builder.setNegativeButton("No", null);
        builder.create().show();
    }

    /**
     * Reloads the history and both totals only when all three keys are stored. opCount is rebuilt
     * as one past the last entry's number, e.g. a last number of 7 gives 8. A nonzero saved timer
     * value is rebuilt into a countdown and started at once.
     */
    private void restoreState() {
        Gson gson = new Gson();
        String jsonMessage = historyPrefs.getString("history operation", null);
        String myLifepoints = historyPrefs.getString("myLifepoints", null);
        String oppLifepoints = historyPrefs.getString("OppLifepoints", null);
        if (jsonMessage != null && myLifepoints != null && oppLifepoints != null) {
            Type type = new TypeToken<List<LPStory>>() {
            }.getType();
            history = gson.fromJson(jsonMessage, type);
            if (history.size() <= 0) {
                opCount = 0;
            } else {
                opCount = history.get(history.size() - 1).getOpNumber() + 1;
            }

            textLpYou.setText(myLifepoints);
            textLpOpponent.setText(oppLifepoints);
        }
        // Holds the remaining milliseconds saved by onStop or by pauseCountdown; 0 means there is
        // no countdown to resume.
        long elapsedTime = historyPrefs.getLong("timeElapsed", 0);
        if (elapsedTime != 0) {
            startTimer(elapsedTime, 0, false);
            startCountdown();
        }
    }

    /**
     * Shows the history in a list with a new adapter each time. The adapter also receives this
     * fragment, and undoOperation refreshes it through historyAdapter when called with
     * fromHistoryAdapter true.
     */
    private void showHistory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("LP Change History");
        builder.setCancelable(true);
        builder.setPositiveButton("Done", null);
        ListView view = new ListView(getActivity());
        historyAdapter = new LpHistoryAdapter(getActivity(), R.layout.dialog_single_row_layout, history, this);
        view.setAdapter(historyAdapter);
        builder.setView(view);
        builder.create().show();
    }

    /**
     * Lets the user pick a player, then halves that player's total on Confirm. Tapping a row
     * paints all visible rows white, then the tapped one grey, and stores its position.
     */
    private void showHalveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Player:");
        builder.setCancelable(true);
        builder.setPositiveButton("Confirm", (dialog, which) -> halveLp(players.get(selectedPlayer)));
        builder.setNegativeButton("Cancel", null);
        ListView view = new ListView(getActivity());
        view.setBackgroundColor(Color.WHITE);
        view.setOnItemClickListener((parent, row, position, id) -> {
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChildAt(i).setBackgroundColor(Color.WHITE);
            }
            row.setBackgroundColor(Color.LTGRAY);
            selectedPlayer = position;
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, players);
        view.setAdapter(adapter);
        builder.setView(view);
        builder.create().show();
    }

    /**
     * Opens a dice dialog that rolls once right away, with Roll disabled until the animation ends.
     * The buttons get empty dialog listeners so that they exist, and after show() their view
     * listeners are replaced, so Roll keeps the dialog open. Since the dialog is not cancellable,
     * only Done closes it.
     */
    private void showDiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setPadding(0, 30, 0, 30);
        builder.setCancelable(false);
        builder.setView(image);
        builder.setTitle("Roll a dice");
        builder.setPositiveButton("Roll", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int which) {
            }
        });
        builder.setNegativeButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                playRandomAnimation(image, RandomEvent.ROLLS_A_DICE, new RollCallback() {
                    @Override
                    public void onFinished() {
                        dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
                    }
                });
                // The sound plays on each Roll press, not on the first roll made when the dialog
                // opens.
                soundPlayer.playSound(0);
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // First roll on opening; Roll stays disabled until it ends.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        playRandomAnimation(image, RandomEvent.ROLLS_A_DICE, new RollCallback() {
            @Override
            public void onFinished() {
                dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
            }
        });
    }

    /**
     * Works like the dice dialog, with coin frames and no padding around the image.
     */
    private void showCoinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.CENTER);
        builder.setCancelable(false);
        builder.setView(image);
        builder.setTitle("Toss a coin");
        builder.setPositiveButton("Toss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
            }
        });
        builder.setNegativeButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                playRandomAnimation(image, RandomEvent.TOSS_A_COIN, new RollCallback() {
                    @Override
                    public void onFinished() {
                        dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
                    }
                });
                soundPlayer.playSound(0);
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        playRandomAnimation(image, RandomEvent.TOSS_A_COIN, new RollCallback() {
            @Override
            public void onFinished() {
                dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
            }
        });
    }

    /**
     * Menu to set, start or pause the countdown. Start and Pause close the menu after acting.
     */
    private void showTimerMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Option:");
        builder.setCancelable(true);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, timerOptions);
        ListView optionsView = new ListView(getActivity());
        optionsView.setBackgroundColor(Color.WHITE);
        optionsView.setAdapter(adapter);
        builder.setView(optionsView);
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final Dialog dialog = builder.create();
        AdapterView.OnItemClickListener itemsClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    parent.getChildAt(i).setBackgroundColor(Color.WHITE);
                }
                view.setBackgroundColor(Color.LTGRAY);
                if (timerOptions.get(position).equals("Set New Time")) {
                    // The menu stays open behind the time dialog
                    showSetTimeDialog();
                    return;
                } else if (timerOptions.get(position).equals("Start Time")) {
                    startCountdown();
                } else if (timerOptions.get(position).equals("Pause Time")) {
                    pauseCountdown();
                } else {
                    return;
                }
                dialog.dismiss();

            }
        };
        optionsView.setOnItemClickListener(itemsClick);
        dialog.show();
    }

    /**
     * Reads whole minutes, at most two digits. Only 1 to 60 builds a new countdown, which is not
     * started, and hides the keyboard. Empty input, 0 or a value above 60 leaves the timer
     * untouched.
     */
    private void showSetTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Set Time in Minutes 1-60");
        builder.setCancelable(true);
        final EditText timeDuration = new EditText(getActivity());
        timeDuration.setInputType(InputType.TYPE_CLASS_NUMBER);
        timeDuration.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        builder.setView(timeDuration);
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean hasInput = timeDuration.getText().toString().length() > 0;
                if (hasInput) {
                    boolean atMostSixty = Integer.parseInt(timeDuration.getText().toString()) <= 60;
                    boolean notZero = Integer.parseInt(timeDuration.getText().toString()) != 0;
                    boolean notOnlyZeros = !timeDuration.getText().toString().replaceFirst("^0+(?!$)", "").equals("0");
                    if (atMostSixty) {
                        if (notZero) {
                            if (notOnlyZeros) {
                                int minutes = Integer.parseInt(timeDuration.getText().toString());
                                startTimer(0, minutes, true);
                                InputMethodManager inputManager = (InputMethodManager)
                                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(timeDuration.getWindowToken(), 0);
                                dialog.dismiss();
                            }
                        }
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(timeDuration.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Runs the countdown built by startTimer. Before any time is set, or after onStop has dropped
     * the countdown, a toast is shown instead.
     */
    private void startCountdown() {
        if (lifeCountdown != null) {
            lifeCountdown.start();
        } else {
            Toast.makeText(getActivity(), "Countdown not set", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pauses by saving the last tick's remaining time and rebuilding a stopped countdown of that
     * length, which cancels the running one; e.g. 125000 ms left shows 02:05. Nothing happens when
     * no countdown exists or none has ticked yet. Start Time later resumes from the saved point.
     */
    private void pauseCountdown() {
        if (lifeCountdown != null) {
            if (timeRemaining != 0) {
                SharedPreferences.Editor customPrefEditor = historyPrefs.edit();
                customPrefEditor.putLong("timeElapsed", timeRemaining);
                customPrefEditor.commit();
                startTimer(timeRemaining, 0, false);
            }
        }
    }

    //Method used when the user click number button to append number to StringBuilder
    private void appendDigit(String digit) {
        // Only whole groups are added: with "12" typed, "000" would make five characters and is
        // ignored, while "00" fits.
        boolean fitsInBuffer = inputBuffer.length() + digit.length() <= 4;
        if (fitsInBuffer) {
            inputBuffer.append(digit);
        }
        textLpEditor.setText(inputBuffer);
    }

    /**
     * Halves a player's total, rounding down, and records the amount removed so that undo restores
     * the exact total. For 3001 the new total is 1500 and the entry is "-1501". For 1 the new
     * total is 0 and the entry is "-1", which ends the game.
     */
    private void halveLp(String player) {
        int toBeRemoved = 0;
        if (player.equals("Me")) {
            lpYou = Integer.parseInt(textLpYou.getText().toString());
            int delta = lpYou % 2;
            lpYou = lpYou / 2;
            toBeRemoved = delta > 0 ? lpYou + 1 : lpYou;
            textLpYou.setText(Integer.toString(lpYou));
            history.add(new LPStory(player, "-" + toBeRemoved, opCount));
            // Halving reaches 0 only from a total of 1 or 0, so only then is the result dialog
            // checked.
            if (lpYou == 0) {
                onMeLifeZero();
            }
        } else {
            lpOppo = Integer.parseInt(textLpOpponent.getText().toString());
            int delta = lpOppo % 2;
            lpOppo = lpOppo / 2;
            toBeRemoved = delta > 0 ? lpOppo + 1 : lpOppo;
            textLpOpponent.setText(Integer.toString(lpOppo));
            history.add(new LPStory(player, "-" + toBeRemoved, opCount));
            if (lpOppo == 0) {
                onOppoLifeZero();
            }
        }
        saveState(history, textLpYou.getText().toString(), textLpOpponent.getText().toString());
        opCount++;
    }


    //Metodo che mostra il risultato a schermo
    private void showResult(String player) {
        // Not cancellable, so only Ok Reset closes it. The player passed in is the one who reached
        // 0, and the message names the winner from that side. The reset matches the one in
        // confirmReset.
        AlertDialog.Builder result = new AlertDialog.Builder(getActivity());
        result.setTitle("Result");
        result.setCancelable(false);
        result.setIcon(R.drawable.trophy);
        String message = player.equals("Me") ? "Your Opponent won the game" : "You won the game!!";
        result.setMessage(message);
        result.setPositiveButton("Ok Reset", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearInput();

                textLpYou.setText("8000");
                textLpOpponent.setText("8000");
                historyPrefs.edit().clear().commit();
                history.clear();
                opCount = 0;
                dialog.dismiss();
            }
        });
        result.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: views are bound before fonts and listeners use them, and images load
        // before any animation needs them. The preference files are opened here because onResume
        // reads them afterwards.
        rootView = inflater.inflate(R.layout.fragment_calculator, container, false);
        bindViews();
        soundPlayer = new SoundPlayer(getActivity());
        applyFont();
        loadRollImages();
        setListeners();
        historyPrefs = getActivity().getSharedPreferences("history operation", Context.MODE_PRIVATE);
        settingsPrefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        return rootView;
    }

    /**
     * Formats milliseconds as mm:ss, keeping minutes modulo 60 and padding each part to two
     * digits, e.g. 125000 ms is 125 s, giving 02:05.
     */
    public String formatTime(long millis) {
        long totalSeconds = millis / 1000;
        long totalMinutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        long minutes = totalMinutes % 60;
        String secondsText = String.valueOf(seconds);
        String minuteText = String.valueOf(minutes);
        if (seconds < 10) {
            secondsText = "0" + seconds;
        }
        if (minutes < 10) {
            minuteText = "0" + minutes;
        }
        return minuteText + ":" + secondsText;
    }

    /**
     * opNumber is not a list index. A null (empty history from getLastOpNumber) does
     * nothing. The entry's sign is reversed against the LP currently shown, e.g. "-500" on 3000
     * gives 3500.
     */
    public void undoOperation(Integer opNumber, boolean fromHistoryAdapter) {
        if (opNumber == null) return;
        int count = 0;

        // count tracks the position of the match. The loop breaks right after the removal, so the
        // list is never iterated again after it changes.
        for (LPStory story : history) {
            if (story.getOpNumber() == opNumber) {
                String amount = story.getValue().substring(1, story.getValue().length());
                String operation = story.getValue().substring(0, 1);
                if (story.getPlayer().equals("Me")) {
                    lpYou = Integer.parseInt(textLpYou.getText().toString());
                    // Reverses the sign, e.g. "+300" on 8300 gives 8000. The result is neither
                    // clamped nor checked for zero.
                    lpYou = operation.equals("+") ? lpYou - Integer.parseInt(amount) : Integer.parseInt(amount) + lpYou;
                    textLpYou.setText(Integer.toString(lpYou));
                } else {
                    lpOppo = Integer.parseInt(textLpOpponent.getText().toString());
                    lpOppo = operation.equals("+") ? lpOppo - Integer.parseInt(amount) : Integer.parseInt(amount) + lpOppo;
                    textLpOpponent.setText(Integer.toString(lpOppo));
                }
                history.remove(count);
                saveState(history, textLpYou.getText().toString(), textLpOpponent.getText().toString());
                if (fromHistoryAdapter) {
                    historyAdapter.notifyDataSetChanged();
                }
                break;
            } else {
                count++;
            }
        }
    }

    /**
     * Game countdown that writes mm:ss to the timer button each second and keeps the remaining
     * time for pausing and saving.
     */
    class LifeCountdown extends CountDownTimer {
        public LifeCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // onStop() then stores the zero remaining time, so restoreState will not resume,
            // and drops the countdown.
            btnTimer.setText("00:00");
            timeRemaining = 0;
            soundPlayer.playSound(4);
            onStop();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnTimer.setText(formatTime(millisUntilFinished));
            timeRemaining = millisUntilFinished;
        }
    }

    /**
     * Copies the drawables of the dice_images and coin_images resource arrays into the lists,
     * recycling each TypedArray after use.
     */
    public void loadRollImages() {
        Resources resources = getResources();
        TypedArray diceImagesTypedArray = resources.obtainTypedArray(R.array.dice_images);
        for (int i = 0; i < diceImagesTypedArray.length(); i++) {
            Drawable drawable = diceImagesTypedArray.getDrawable(i);
            diceImages.add(drawable);
        }
        diceImagesTypedArray.recycle();
        TypedArray coinImagesTypedArray = resources.obtainTypedArray(R.array.coin_images);
        for (int i = 0; i < coinImagesTypedArray.length(); i++) {
            Drawable drawable = coinImagesTypedArray.getDrawable(i);
            coinImages.add(drawable);
        }
        coinImagesTypedArray.recycle();
    }

    @Override
    public void onStop() {
        Log.d("FRAG", "MI STOPPO");
        // Saves the remaining time even when it is 0, so a finished or unset timer overwrites any
        // earlier saved position. The countdown is then cancelled and dropped.
        historyPrefs.edit().putLong("timeElapsed", timeRemaining).apply();
        if (lifeCountdown != null) {
            lifeCountdown.cancel();
            lifeCountdown = null;
        }
        super.onStop();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b0:
                appendDigit("0");
                break;
            case R.id.b00:
                appendDigit("00");
                break;
            case R.id.b000:
                appendDigit("000");
                break;
            case R.id.b1:
                appendDigit("1");
                break;
            case R.id.b2:
                appendDigit("2");
                break;
            case R.id.b3:
                appendDigit("3");
                break;
            case R.id.b4:
                appendDigit("4");
                break;
            case R.id.b5:
                appendDigit("5");
                break;
            case R.id.b6:
                appendDigit("6");
                break;
            case R.id.b7:
                appendDigit("7");
                break;
            case R.id.b8:
                appendDigit("8");
                break;
            case R.id.b9:
                appendDigit("9");
                break;
            case R.id.b_reset:
                confirmReset();
                break;
            case R.id.b_halve:
                showHalveDialog();
                break;
            case R.id.b_delete:
                deleteDigit();
                break;
            case R.id.b_you_positive:
                applyLpChange("Me", "add");
                break;
            case R.id.b_you_negative:
                applyLpChange("Me", "sub");
                break;
            case R.id.b_oppo_positive:
                applyLpChange("Oppo", "add");
                break;
            case R.id.b_oppo_negative:
                applyLpChange("Oppo", "sub");
                break;
            case R.id.b_story:
                showHistory();
                break;
            case R.id.b_dice:
                showDiceDialog();
                break;
            case R.id.b_coin:
                showCoinDialog();
                break;
            case R.id.b_undo:
                // Undo always reverses the newest entry.
                undoOperation(getLastOpNumber(history), false);
                break;
            case R.id.b_timer:
                showTimerMenu();
                break;
        }
    }

   @Override
    public void onResume() {
        if (settingsPrefs != null) {
            // The screen is kept on only while the "Calculator screen" setting is true.
            // onPause() clears the flag again.
            if (settingsPrefs.getBoolean("Calculator screen", false)) {
                getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        // Runs on every resume, so LP, history and a paused timer are reloaded from
        // preferences.
        restoreState();
        // Keeps the soft keyboard hidden when the screen comes back.
        getActivity().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
