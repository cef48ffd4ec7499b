/*
 * Shows the main settings screen: it goes full screen, reads saved switch states, wires the
 * switches and info icons to Manager and dialog helpers, and fills in device details. On-screen
 * text can be switched between languages. For that, onCreate first stores each TextView's layout
 * text as its tag. applyTranslations later uses that tag as the lookup key in the shared
 * Translation object. The Translation object is created in onCreate, so every listener depends on
 * onCreate having run. Kernel lookup failures are appended to a private log file.
 */
package com.mitero.priority;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class MainActivity extends Activity {
    
    /**
     * Created in onCreate and shared by the language listener and all info-dialog listeners, so
     * the whole screen and its dialogs follow one language setting.
     */
    private Translation translation;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Cukup ini untuk mendukung notch pada Android 9+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Short-edges mode lets the window draw into the cutout area along the short screen
            // edges, so the full-screen layout is not letterboxed around it.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        
        // --- PROSES TRANSLASI DINAMIS ---
        this.translation = new Translation();

        // Sticky immersive mode hides the status and navigation bars. A swipe shows them briefly,
        // and then they hide again without the app resetting these flags.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        
        final View rootView = findViewById(android.R.id.content);
        // Must run right after setContentView and before any text is changed, so each tag captures
        // the layout's own text. Text set later by setupInitialDeviceInfo is not captured.
        setTagsFromText(rootView);
        
        AksesPermisien.setup(this);
        Permission.setup(this);
        
        final TextView btnSI = findViewById(R.id.btn_si);
        final TextView btnIEC = findViewById(R.id.btn_iec);
        final TextView btnTR = findViewById(R.id.btn_tr);
        
        // A single listener is shared by all three buttons so it can reset the two unclicked ones
        // when one is chosen.
        LanguageToggleListener langListener = new LanguageToggleListener(btnSI, btnIEC, btnTR);
        btnSI.setOnClickListener(langListener);
        btnIEC.setOnClickListener(langListener);
        btnTR.setOnClickListener(langListener);

        final logd toggleDaily = findViewById(R.id.switch_lite_mode);
        final logd toggleKill = findViewById(R.id.switch_kill_logger);
        final logd toggleIonice = findViewById(R.id.switch_ioince);
        
        // Each switch is set to its stored state before its listener is attached, so restoring the
        // state here cannot trigger the enable or disable calls.
        boolean isDailyEnabled = Manager.isDailyModeEnabled(this);
        toggleDaily.setChecked(isDailyEnabled);
        boolean isLoggerEnabled = Manager.isLoggerModeEnabled(this);
        toggleKill.setChecked(isLoggerEnabled);
        boolean isIoniceEnabled = Manager.isIoniceEnabled(this);
        toggleIonice.setChecked(isIoniceEnabled);

        toggleIonice.setOnCheckedChangeListener(new IoniceToggleListener());
        toggleKill.setOnCheckedChangeListener(new LogcatToggleListener());
        toggleDaily.setOnCheckedChangeListener(new DailyModeToggleListener());

        ImageView infoLogger = findViewById(R.id.info_logger);
        infoLogger.setOnClickListener(new LoggerInfoClickListener());
        
        ImageView infoDaily = findViewById(R.id.info_lite);
        infoDaily.setOnClickListener(new LiteModeInfoClickListener());
        
        ImageView infoIonice = findViewById(R.id.info_ionice);
        infoIonice.setOnClickListener(new IoniceInfoClickListener());

        ImageView infoLoop = findViewById(R.id.info_loop);
        infoLoop.setOnClickListener(new AutoLoopInfoClickListener());
        
        setupInitialDeviceInfo();
        
        UnifOrms.setup(this);
        ForceCompat.setup(this);
        Manager.setup(this, false);

        CurrentSettings.setup(this);
        End.setup(this);

    }
    
    /**
     * Walks the view tree depth-first and replaces each TextView's text with the translation of
     * its tag. Because the key is the stored original text and not the current text, switching
     * languages repeatedly never translates already-translated text. TextViews without a tag, such
     * as those with empty layout text, are left alone.
     */
    private void applyTranslations(View v, Translation translator) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyTranslations(vg.getChildAt(i), translator);
            }
        } else if (v instanceof TextView) {
            // The PID line is filled in at runtime after tagging, so its tag would hold stale
            // layout text; translating it would overwrite the live PID.
            if (v.getId() == R.id.pid_text) {
                return; // JANGAN TERJEMAHKAN TEKS PID!
            }

            TextView tv = (TextView) v;
            Object originalTextObj = tv.getTag();

            if (originalTextObj != null) {
                String originalKey = originalTextObj.toString();
                String translatedText = translator.translate(originalKey);
                tv.setText(translatedText);
            }
        }
    }
    
    /**
     * Stores the current text as the tag only if the tag is empty and the text is non-empty. A tag
     * set beforehand is kept, and calling this twice does not replace the original keys.
     */
    private void setTagsFromText(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setTagsFromText(vg.getChildAt(i));
            }
        } else if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence text = tv.getText();
            if (text != null && text.length() > 0 && tv.getTag() == null) {
                tv.setTag(text.toString());
            }
        }
    }
    
    class LanguageToggleListener implements View.OnClickListener {

        private final TextView btnSI;
        private final TextView btnIEC;
        private final TextView btnTR;

        LanguageToggleListener(TextView btnSI, TextView btnIEC, TextView btnTR) {
            this.btnSI = btnSI;
            this.btnIEC = btnIEC;
            this.btnTR = btnTR;
        }

        /**
         * Resets all three buttons to the unselected look, then highlights only the clicked one.
         * For example, tapping btn_iec calls setLanguage(true) and re-translates every tagged
         * TextView.
         */
        @Override
        public void onClick(View clickedView) {
            btnSI.setBackgroundResource(R.drawable.bg_toggle_unselected);
            btnSI.setTextColor(Color.parseColor("#4A4642"));
            btnIEC.setBackgroundResource(R.drawable.bg_toggle_unselected);
            btnIEC.setTextColor(Color.parseColor("#4A4642"));
            btnTR.setBackgroundResource(R.drawable.bg_toggle_unselected);
            btnTR.setTextColor(Color.parseColor("#4A4642"));
        
            if (clickedView.getId() == R.id.btn_si) {
                btnSI.setBackgroundResource(R.drawable.bg_toggle_selected_left_shape);
                btnSI.setTextColor(Color.parseColor("#FFF0D1"));
                translation.setLanguage(false);
            } else if (clickedView.getId() == R.id.btn_tr) {
                btnTR.setBackgroundResource(R.drawable.bg_toggle_selected_middle);
                btnTR.setTextColor(Color.parseColor("#FFF0D1"));
                
                Intent intent = new Intent(MainActivity.this, CommandActivity.class);
                startActivity(intent);
            
            } else if (clickedView.getId() == R.id.btn_iec) {
                btnIEC.setBackgroundResource(R.drawable.bg_toggle_selected_right_shape);
                btnIEC.setTextColor(Color.parseColor("#FFF0D1"));
                translation.setLanguage(true);
            }
            applyTranslations(findViewById(android.R.id.content), translation);
        }
    }
    
    /**
     * Checked enables the feature through Manager and unchecked calls its counterpart. The same
     * pattern holds for the two listeners below, each with the activity as context.
     */
    class IoniceToggleListener implements logd.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(View view, boolean isChecked) {
            if (isChecked) { Manager.ionice(MainActivity.this); 
            } else { Manager.ioniceDisable(MainActivity.this); }
        }
    }
    
    class LogcatToggleListener implements logd.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(View view, boolean isChecked) {
            if (isChecked) { Manager.killLogcat(MainActivity.this); 
            } else { Manager.restoreLogcat(MainActivity.this); }
        }
    }
    
    class DailyModeToggleListener implements logd.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(View view, boolean isChecked) {
            if (isChecked) { Manager.execute(MainActivity.this); 
            } else { Manager.disable(MainActivity.this); }
        }
    }

    class LoggerInfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The title and message are lookup keys for Translation, so the dialog follows the
            // currently selected language.
            String title = "Disable logcat Window"; 
            String message = 
                "Fitur ini akan menonaktifkan sementara akses logcat selama mode permainan berlangsung. " +
                "Langkah ini bertujuan untuk mengurangi beban sistem yang tidak diperlukan, " +
                "menghindari logging berlebih oleh aplikasi lain, dan menjaga performa agar tetap optimal. " +
                "Setelah mode permainan selesai, logcat akan kembali diaktifkan seperti semula untuk keperluan debugging atau analisis sistem."; 

            InfoDialog.show(MainActivity.this, translation.translate(title), translation.translate(message));
        }
    }
    
    class LiteModeInfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String title = "Reduce Mode";
            String message = 
                "Mengaktifkan Reduce Mode (Mode Ringan) akan menyesuaikan konfigurasi sistem agar lebih hemat daya dan efisien untuk penggunaan harian. " +
                "Fitur ini menurunkan frekuensi CPU secara adaptif, membatasi aktivitas latar belakang yang tidak penting, dan meminimalkan animasi visual. " + 
                "Dengan demikian, perangkat tetap responsif sambil mengurangi konsumsi baterai dan memperpanjang umur perangkat, terutama saat digunakan dalam skenario non-game atau mode istirahat."; 

            InfoDialog.show(MainActivity.this, translation.translate(title), translation.translate(message));
        }
    }
    
    class IoniceInfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String title = "Brecer I/O";
            String message = 
                "Fitur Brecer I/O akan mengoptimalkan prioritas input/output (I/O) pada sistem file untuk mempercepat proses pencarian dan pemuatan sumber daya oleh aplikasi. " + 
                "Dengan memanfaatkan pengaturan tingkat prioritas I/O yang lebih tinggi, aplikasi dapat mengakses data penting seperti library, aset grafis, dan konfigurasi lebih cepat. " + 
                "Hal ini berdampak langsung pada berkurangnya waktu loading, terutama saat membuka aplikasi berat atau game. " +
                "Fitur ini sangat efektif untuk meningkatkan responsivitas sistem tanpa membebani CPU secara berlebihan."; 

            InfoDialog.show(MainActivity.this, translation.translate(title), translation.translate(message));
        }
    }

    class AutoLoopInfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String title = "Fitur Otomatis (Eksperimental)";

            // Builds a custom dialog body in this order: description, first command, note, second
            // command. The two TextViews use 16 sp text, 30 px bottom padding and line spacing of
            // 10 px extra times 1.1.
            LinearLayout customLayout = new LinearLayout(MainActivity.this);
            customLayout.setOrientation(LinearLayout.VERTICAL);
            customLayout.setPadding(0, 0, 0, 0);

            TextView mainDescription = new TextView(MainActivity.this);
            mainDescription.setText(translation.translate("Fitur ini mungkin tidak berfungsi dengan optimal di Android 13 ke atas karena sistem dapat menghentikan layanan secara otomatis, terutama setelah aplikasi dihapus dari Recent Apps. Namun, Anda dapat mengatasinya dengan menjalankan perintah berikut:"));
            float textSize = 16;
            mainDescription.setTextSize(textSize);
            mainDescription.setTextColor(Color.WHITE);
            mainDescription.setPadding(0, 0, 0, 30);
            mainDescription.setLineSpacing(10, 1.1f);

            // Info.makeCommandView builds the view that shows each command; the command strings
            // themselves are not passed through translation.
            View command1View = Info.makeCommandView(MainActivity.this, "pm grant com.mitero.priority android.permission.WRITE_SECURE_SETTINGS");

            TextView statusNote = new TextView(MainActivity.this);
            statusNote.setText(translation.translate("Catatan: Perintah ini mungkin tidak efektif pada ROM yang menggunakan sistem pembersih ekstrem. Untuk memastikan fitur ini berjalan, silakan salin dan tempel perintah di atas ke terminal yang mendukung, lalu aktifkan aplikasi Mitero Priority di pengaturan Layanan Aksesibilitas."));
            statusNote.setTextSize(textSize);
            statusNote.setTextColor(Color.WHITE);
            statusNote.setPadding(0, 0, 0, 30); 
            statusNote.setLineSpacing(10, 1.1f);

            View command2View = Info.makeCommandView(MainActivity.this, "appops set com.mitero.priority ACCESS_RESTRICTED_SETTINGS allow");

            customLayout.addView(mainDescription);
            customLayout.addView(command1View); // Tambahkan perintah dulu
            customLayout.addView(statusNote);   // Baru tambahkan catatan
            customLayout.addView(command2View);

            // The footer warning is translated like the title, but the command views inside
            // customLayout stay exactly as written.
            Info.show(MainActivity.this, 
                translation.translate(title), 
                customLayout, 
                translation.translate("PERINGATAN: Tidak ada jaminan bahwa fitur ini akan berfungsi sempurna di semua perangkat."));
        }
    }

    /**
     * Chooses a settings screen by lower-cased manufacturer name with an exact match. A few names
     * map to a vendor component, one maps to the app notification settings, and any other name
     * opens this app's details page.
     */
    public static void openAutoStartSettings(Context context) {
        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            Intent intent = new Intent();

            if (manufacturer.equals("xiaomi")) {
                intent.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if (manufacturer.equals("oppo")) {
                intent.setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if (manufacturer.equals("vivo")) {
                intent.setComponent(new ComponentName("com.iqoo.secure",
                    "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"));
            } else if (manufacturer.equals("samsung")) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else if (manufacturer.equals("huawei")) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
            }

            // NEW_TASK is required because the context may not be an Activity, and starting an
            // activity from a non-Activity context without it throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // fallback kalau vendor tidak support intent di atas
            Intent fallback = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            fallback.setData(Uri.parse("package:" + context.getPackageName()));
            fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fallback);
        }
    }


    
    private void setupInitialDeviceInfo() {
        TextView chipsetView = findViewById(R.id.Chipset_value);
        // The values are raw: the Android field shows the API level number (for example 33), not
        // the release name.
        chipsetView.setText(Build.HARDWARE); 
        
        TextView androidVersionView = findViewById(R.id.Andro_value);
        androidVersionView.setText(String.valueOf(Build.VERSION.SDK_INT));

        TextView kernelVersionView = findViewById(R.id.kernel_value);
        kernelVersionView.setText(getKernelVersion());
        
        TextView pidView = findViewById(R.id.pid_text);
        // This is the PID of the process running this activity.
        int currentPid = android.os.Process.myPid();
        pidView.setText("Daemon PID: " + currentPid);

    }

    /**
     * Runs uname -a and keeps only the first output line. The greedy pattern removes everything
     * from the first " #" to the last " SMP PREEMPT ". For example, "Linux host 4.19 #1 SMP
     * PREEMPT x aarch64" becomes "Linux host 4.19 x aarch64". A line without that pattern is
     * returned unchanged, and no output leaves "Unknown".
     */
    private String getKernelVersion() {
        Process process = null;
        BufferedReader bufferedReader = null;
        String kernelVersion = "Unknown";
        try {
            process = Runtime.getRuntime().exec("uname -a");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = bufferedReader.readLine();
            if (line != null) {
                kernelVersion = line.replaceAll(" #.* SMP PREEMPT ", " ");
            }
        } catch (IOException e) {
            logToFile("Gagal mengambil versi kernel: " + e.getMessage());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            // Destroying the process after the reader is closed ensures the child process does not
            // linger after only one line has been read.
            if (process != null) process.destroy();
        }
        return kernelVersion;
    }

    /**
     * Appends one line of the form "millis : message" to error.log in the app's private files
     * directory. Opening in append mode keeps earlier entries. A write failure only goes to the
     * system log, and errors while closing are ignored.
     */
    private void logToFile(String msg) {
        FileWriter fw = null;
        try {
            File logFile = new File(getFilesDir(), "error.log");
            fw = new FileWriter(logFile, true);
            fw.write(System.currentTimeMillis() + " : " + msg + "\n");
        } catch (java.io.IOException e) {
            Log.e("MainActivity", "Gagal menulis log: " + e.getMessage());
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (java.io.IOException e) {
                }
            }
        }
    }
}
