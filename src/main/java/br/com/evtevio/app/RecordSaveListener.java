/*
 * Saves a record through familyData, built from the dialog's three signal checkboxes, its plan and
 * result spinners and its note field. When a task prefix is given, it then stores the task's
 * completion and result in preferences. After that it shows a confirmation and runs the onSaved
 * callback. A failure at any stage shows a failure toast and skips the later stages.
 */
package br.com.evtevio.app;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public final class RecordSaveListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final CheckBox[] checkBoxes;
    public final String[] values;
    public final ArrayList options;
    public final Spinner planSpinner;
    public final Spinner reasonSpinner;
    public final String userKey;
    public final String[] choices;
    public final EditText noteField;
    public final String prefix;
    public final Runnable onSaved;

    public RecordSaveListener(MainActivity a, CheckBox[] c, String[] k, ArrayList l, Spinner s, Spinner r, String u, String[] labels, EditText n, String p, Runnable u2) {
        activity = a; checkBoxes = c; values = k; options = l; planSpinner = s; reasonSpinner = r; userKey = u; choices = labels; noteField = n; prefix = p; onSaved = u2;
    }

    @Override public void onClick(DialogInterface ignored, int button) {
        String owner = userKey;
        String[] labels = choices;
        EditText noteInput = noteField;
        MainActivity activity = this.activity;
        ArrayList<String> signals = new ArrayList<>();
        // Only the first three checkboxes and values are read, so both arrays need at least three
        // entries.
        for (int i = 0; i < 3; i++) if (checkBoxes[i].isChecked()) signals.add(values[i]);
        // getSelectedItemPosition returns -1 when nothing is selected. Clamping to 0 falls back to
        // the first option and the first label.
        int selectedPlan = Math.max(0, planSpinner.getSelectedItemPosition());
        String plan = (String) options.get(selectedPlan);
        int result = Math.max(0, reasonSpinner.getSelectedItemPosition());
        try { activity.familyData.save(plan, owner, labels[result], signals, noteInput.getText().toString()); }
        catch (Exception exception) { Toast.makeText(activity, "Não foi possível proteger o registro. Ele não foi salvo.", Toast.LENGTH_LONG).show(); return; }
        String taskKey = prefix;
        try {
            if (taskKey != null) {
                // Result position 0 maps to done, 1 to difficult, and 2 or above to later. Only
                // the first two count as done.
                boolean supported = result < 2;
                String resultText = result == 0 ? "done" : result == 1 ? "difficult" : "later";
                // Keys are derived from the prefix. For example, prefix task3 writes task3_done
                // and task3_result.
                activity.prefs.edit().putBoolean(taskKey + "_done", supported).putString(taskKey + "_result", resultText).apply();
            }
            Toast.makeText(activity, "Registro criptografado neste aparelho.", Toast.LENGTH_SHORT).show();
        } catch (Exception exception) { Toast.makeText(activity, "Não foi possível proteger o registro. Ele não foi salvo.", Toast.LENGTH_LONG).show(); return; }
        Runnable afterSave = onSaved;
        try { afterSave.run(); } catch (Exception exception) { Toast.makeText(activity, "Não foi possível proteger o registro. Ele não foi salvo.", Toast.LENGTH_LONG).show(); }
    }
}
