/*
 * Looks up display text for the UI in one of two built-in dictionaries, chosen by a language flag
 * that starts as English. Both dictionaries are filled once, when a Translation is constructed, by
 * instance-initializer blocks in two inner HashMap subclasses, and nothing in this class changes
 * them afterwards. Callers pass the source text itself as the key. After setLanguage flips the
 * flag, each later translate call reads the matching map and falls back to the key when it has no
 * entry. Most keys are English labels, while the long feature descriptions are keyed by their
 * Indonesian text.
 */
package com.mitero.priority;

import java.util.HashMap;
import java.util.Map;

/**
 * Kelas utilitas untuk menerjemahkan teks dalam aplikasi berdasarkan bahasa yang dipilih.
 * Mendukung bahasa Inggris dan Indonesia.
 */
public class Translation {
    /**
     * Built in a field initializer because IndonesianMap is an inner class and needs this
     * enclosing instance. Every key maps to its Indonesian wording, so the Indonesian-keyed
     * descriptions map to themselves.
     */
    private final Map<String, String> translationMapID = new IndonesianMap();  // Peta terjemahan ke bahasa Indonesia
    /**
     * English labels mostly map to themselves, but the Indonesian description keys map to English
     * sentences, so English mode still changes the text for those keys.
     */
    private final Map<String, String> translationMapEN = new EnglishMap();   // Peta terjemahan ke bahasa Inggris
    /**
     * Only setLanguage writes this flag and only translate reads it. A language switch therefore
     * takes effect on the next translate call without rebuilding either map.
     */
    private boolean isEnglish = true;  // Status bahasa aktif, default bahasa Inggris

    /**
     * Mengatur bahasa yang digunakan dalam aplikasi.
     *
     * @param isEnglish true jika bahasa Inggris dipilih, false jika bahasa Indonesia dipilih
     */
    public void setLanguage(boolean isEnglish) {
        // Strings already returned by translate keep the old language; only later calls see the
        // change, so text on screen has to be looked up again to switch.
        this.isEnglish = isEnglish;
    }

    /**
     * Menerjemahkan teks berdasarkan bahasa yang dipilih.
     *
     * @param key Kunci teks yang akan diterjemahkan
     * @return Teks yang telah diterjemahkan atau teks asli jika tidak ditemukan
     */
    public String translate(String key) {
        // Picks one map per call from the current flag. The two maps are filled with matching
        // keys, so a key found in one is found in the other.
        if (isEnglish) {
            // getOrDefault returns the key itself for unknown text, so translate("Settings") gives
            // "Settings" in either language. A null key comes back as null, because HashMap
            // accepts null lookups and no null key is stored. Matching is exact, including case
            // and escaped characters.
            return translationMapEN.getOrDefault(key, key);
        } else {
            // Same fallback as the English branch. For example, translate("Manufacturer") yields
            // "Pembuat" here but "Manufacturer" in English mode.
            return translationMapID.getOrDefault(key, key);
        }
    }

    /**
     * Kelas kustom untuk peta teks dalam bahasa Indonesia.
     */
    class IndonesianMap extends HashMap<String, String> {
        {
            // These puts run in an instance-initializer block, so they execute each time the map
            // is constructed, which is once per Translation object. A caller's text must equal a
            // key character for character, including the escaped characters in labels such as this
            // one.
            put("\u0131ll\u0131ll\u0131 Mitero Priority \u0131ll\u0131ll\u0131", "\u0131ll\u0131ll\u0131 Mitero Priority \u0131ll\u0131ll\u0131");
            put("Working \u2728", "Bekerja  \u2728");
            put("Mitero Priority", "Mitero Priority");
            put("Release 2-06-2025", "Rilis 2-06-2025");
            put("Model", "Model");
            put("Kernel", "Kernel");
            put("Manufacturer", "Pembuat");
            put("Chipset", "Chipset");
            put("Android API", "Android API");
            put("Configuration", "Konfigurasi");
            put("Disable logcat window", "Matikan logcat window");
            put("Gameplay TNR", "Gameplay TNR");
            // The key's word order differs from both translations. Callers must pass "Mode daily",
            // not "Mode Harian" or "Daily Mode", to get a translation.
            put("Mode daily", "Mode Harian");
            put("Refresh Rate Settings", "Pengaturan Refresh Rate");
            put("Renderer Settings Usage", "Penggunaan Pengaturan Renderer");
            put("Credit\ufe0f", "Kredit\ufe0f");
            put("@SampleDev, is a very experienced Android developer,\nbesides that Mitero was created because he was inspired\nby Encore Tweak from him.", "@SampleDev, adalah pengembang Android berpengalaman,\nMitero dibuat karena terinspirasi\noleh Encore Tweak darinya.");
            put("Support Me\ufe0f\ufe0f", "Dukung Saya\ufe0f\ufe0f");
            put("Mitero Priority is, and always will be, free for you,\nand everyone. You can however show me that you care\nby making a donation.", "Mitero Priority gratis untuk kamu,\ndan semua orang. Kamu bisa menunjukkan dukunganmu\ndengan memberikan donasi.");
            // Differs from the earlier "Disable logcat window" entry only in letter case. HashMap
            // keys are case-sensitive, so the two spellings are separate entries and each caller
            // spelling needs its own line.
            put("Disable logcat Window", "Matikan logcat Window");
            // Description keyed by its own Indonesian text. Here the value equals the key, so the
            // result matches the fallback, but the entry keeps this map's keys in step with
            // EnglishMap.
            put("Fitur ini akan menonaktifkan sementara akses logcat selama mode permainan berlangsung. Langkah ini bertujuan untuk mengurangi beban sistem yang tidak diperlukan, menghindari logging berlebih oleh aplikasi lain, dan menjaga performa agar tetap optimal. Setelah mode permainan selesai, logcat akan kembali diaktifkan seperti semula untuk keperluan debugging atau analisis sistem.", "Fitur ini akan menonaktifkan sementara akses logcat selama mode permainan berlangsung. Langkah ini bertujuan untuk mengurangi beban sistem yang tidak diperlukan, menghindari logging berlebih oleh aplikasi lain, dan menjaga performa agar tetap optimal. Setelah mode permainan selesai, logcat akan kembali diaktifkan seperti semula untuk keperluan debugging atau analisis sistem.");
            // Repeats a key put earlier in this block. HashMap.put replaces the earlier value, and
            // because both values are identical the map keeps one unchanged entry.
            put("Gameplay TNR", "Gameplay TNR");
            put("Mengaktifkan fitur TNR (Tuner Nost Game) akan mengoptimalkan pengalaman bermain dengan cara menonaktifkan interupsi sistem tertentu yang biasanya muncul saat sesi gameplay. Fitur ini mencegah notifikasi non-kritis, menunda sinkronisasi latar belakang, dan menjaga agar CPU tetap berada pada performa yang stabil. Dengan TNR aktif, potensi gangguan dari sistem dan aplikasi lain dapat diminimalisir secara signifikan selama permainan berlangsung.", "Mengaktifkan fitur TNR (Tuner Nost Game) akan mengoptimalkan pengalaman bermain dengan cara menonaktifkan interupsi sistem tertentu yang biasanya muncul saat sesi gameplay. Fitur ini mencegah notifikasi non-kritis, menunda sinkronisasi latar belakang, dan menjaga agar CPU tetap berada pada performa yang stabil. Dengan TNR aktif, potensi gangguan dari sistem dan aplikasi lain dapat diminimalisir secara signifikan selama permainan berlangsung.");
            put("Reduce Mode", "Mode Ringan");
            put("Mengaktifkan Reduce Mode (Mode Ringan) akan menyesuaikan konfigurasi sistem agar lebih hemat daya dan efisien untuk penggunaan harian. Fitur ini menurunkan frekuensi CPU secara adaptif, membatasi aktivitas latar belakang yang tidak penting, dan meminimalkan animasi visual. Dengan demikian, perangkat tetap responsif sambil mengurangi konsumsi baterai dan memperpanjang umur perangkat, terutama saat digunakan dalam skenario non-game atau mode istirahat.", "Mengaktifkan Reduce Mode (Mode Ringan) akan menyesuaikan konfigurasi sistem agar lebih hemat daya dan efisien untuk penggunaan harian. Fitur ini menurunkan frekuensi CPU secara adaptif, membatasi aktivitas latar belakang yang tidak penting, dan meminimalkan animasi visual. Dengan demikian, perangkat tetap responsif sambil mengurangi konsumsi baterai dan memperpanjang umur perangkat, terutama saat digunakan dalam skenario non-game atau mode istirahat.");
            put("Brecer I/O", "Brecer I/O");
            put("Fitur Brecer I/O akan mengoptimalkan prioritas input/output (I/O) pada sistem file untuk mempercepat proses pencarian dan pemuatan sumber daya oleh aplikasi. Dengan memanfaatkan pengaturan tingkat prioritas I/O yang lebih tinggi, aplikasi dapat mengakses data penting seperti library, aset grafis, dan konfigurasi lebih cepat. Hal ini berdampak langsung pada berkurangnya waktu loading, terutama saat membuka aplikasi berat atau game. Fitur ini sangat efektif untuk meningkatkan responsivitas sistem tanpa membebani CPU secara berlebihan.", "Fitur Brecer I/O akan mengoptimalkan prioritas input/output (I/O) pada sistem file untuk mempercepat proses pencarian dan pemuatan sumber daya oleh aplikasi. Dengan memanfaatkan pengaturan tingkat prioritas I/O yang lebih tinggi, aplikasi dapat mengakses data penting seperti library, aset grafis, dan konfigurasi lebih cepat. Hal ini berdampak langsung pada berkurangnya waktu loading, terutama saat membuka aplikasi berat atau game. Fitur ini sangat efektif untuk meningkatkan responsivitas sistem tanpa membebani CPU secara berlebihan.");
            put("Fitur ini mungkin tidak berfungsi dengan optimal di Android 13 ke atas karena sistem dapat menghentikan layanan secara otomatis, terutama setelah aplikasi dihapus dari Recent Apps. Namun, Anda dapat mengatasinya dengan menjalankan perintah berikut:", "Fitur ini mungkin tidak berfungsi dengan optimal di Android 13 ke atas karena sistem dapat menghentikan layanan secara otomatis, terutama setelah aplikasi dihapus dari Recent Apps. Namun, Anda dapat mengatasinya dengan menjalankan perintah berikut:");
            put("Catatan: Perintah ini mungkin tidak efektif pada ROM yang menggunakan sistem pembersih ekstrem. Untuk memastikan fitur ini berjalan, silakan salin dan tempel perintah di atas ke terminal yang mendukung, lalu aktifkan aplikasi Mitero Priority di pengaturan Layanan Aksesibilitas.", "Catatan: Perintah ini mungkin tidak efektif pada ROM yang menggunakan sistem pembersih ekstrem. Untuk memastikan fitur ini berjalan, silakan salin dan tempel perintah di atas ke terminal yang mendukung, lalu aktifkan aplikasi Mitero Priority di pengaturan Layanan Aksesibilitas.");
            put("Fitur Otomatis (Eksperimental)", "Fitur Otomatis (Eksperimental)");
            put("PERINGATAN: Tidak ada jaminan bahwa fitur ini akan berfungsi sempurna di semua perangkat.", "PERINGATAN: Tidak ada jaminan bahwa fitur ini akan berfungsi sempurna di semua perangkat.");
        }
    }

    /**
     * Kelas kustom untuk peta teks dalam bahasa Inggris.
     */
    class EnglishMap extends HashMap<String, String> {
        {
            // Filled the same way as IndonesianMap. Identity entries like this one give the same
            // result as the getOrDefault fallback and mirror the Indonesian map's key list.
            put("\u0131ll\u0131ll\u0131 Mitero Priority \u0131ll\u0131ll\u0131", "\u0131ll\u0131ll\u0131 Mitero Priority \u0131ll\u0131ll\u0131");
            put("Working \u2728", "Working \u2728");
            put("Mitero Priority", "Mitero Priority");
            put("Release 2-06-2025", "Release 2-06-2025");
            put("Model", "Model");
            put("Kernel", "Kernel");
            put("Manufacturer", "Manufacturer");
            put("Chipset", "Chipset");
            put("Android API", "Android API");
            put("Configuration", "Configuration");
            put("Disable logcat window", "Disable logcat window");
            put("Gameplay TNR", "Gameplay TNR");
            // Example: translate("Mode daily") gives "Daily Mode" in English mode and "Mode
            // Harian" in Indonesian mode.
            put("Mode daily", "Daily Mode");
            put("Refresh Rate Settings", "Refresh Rate Settings");
            put("Renderer Settings Usage", "Renderer Settings Usage");
            put("Credit\ufe0f", "Credit\ufe0f");
            put("@SampleDev, is a very experienced Android developer,\nbesides that Mitero was created because he was inspired\nby Encore Tweak from him.", "@SampleDev, is a very experienced Android developer,\nbesides that Mitero was created because he was inspired\nby Encore Tweak from him.");
            put("Support Me\ufe0f\ufe0f", "Support Me\ufe0f\ufe0f");
            put("Mitero Priority is, and always will be, free for you,\nand everyone. You can however show me that you care\nby making a donation.", "Mitero Priority is, and always will be, free for you,\nand everyone. You can however show me that you care\nby making a donation.");
            put("Disable logcat Window", "Disable logcat Window");
            // The Indonesian key is replaced by an English paraphrase. Because the flag starts
            // true, a screen that passes the Indonesian description gets English text until
            // setLanguage(false) is called.
            put("Fitur ini akan menonaktifkan sementara akses logcat selama mode permainan berlangsung. Langkah ini bertujuan untuk mengurangi beban sistem yang tidak diperlukan, menghindari logging berlebih oleh aplikasi lain, dan menjaga performa agar tetap optimal. Setelah mode permainan selesai, logcat akan kembali diaktifkan seperti semula untuk keperluan debugging atau analisis sistem.", "This feature will temporarily disable logcat access during gameplay mode to reduce unnecessary system load, prevent excessive logging by other apps, and maintain optimal performance. After the gameplay session ends, logcat will be re-enabled automatically for debugging or system analysis purposes.");
            // Second put of a key already added above. The replacement value is identical, so the
            // map still holds one entry for it.
            put("Gameplay TNR", "Gameplay TNR");
            put("Mengaktifkan fitur TNR (Tuner Nost Game) akan mengoptimalkan pengalaman bermain dengan cara menonaktifkan interupsi sistem tertentu yang biasanya muncul saat sesi gameplay. Fitur ini mencegah notifikasi non-kritis, menunda sinkronisasi latar belakang, dan menjaga agar CPU tetap berada pada performa yang stabil. Dengan TNR aktif, potensi gangguan dari sistem dan aplikasi lain dapat diminimalisir secara signifikan selama permainan berlangsung.", "Activating TNR (Tuner Nost Game) will optimize your gaming experience by disabling certain system interruptions that usually appear during gameplay. It blocks non-critical notifications, delays background syncs, and helps maintain stable CPU performance. With TNR active, distractions from the system and other apps can be significantly minimized.");
            put("Reduce Mode", "Reduce Mode");
            put("Mengaktifkan Reduce Mode (Mode Ringan) akan menyesuaikan konfigurasi sistem agar lebih hemat daya dan efisien untuk penggunaan harian. Fitur ini menurunkan frekuensi CPU secara adaptif, membatasi aktivitas latar belakang yang tidak penting, dan meminimalkan animasi visual. Dengan demikian, perangkat tetap responsif sambil mengurangi konsumsi baterai dan memperpanjang umur perangkat, terutama saat digunakan dalam skenario non-game atau mode istirahat.", "Reduce Mode adjusts system settings for better energy efficiency during daily use. It dynamically lowers CPU frequency, restricts non-critical background activity, and reduces visual animations. This mode helps extend battery life while maintaining responsiveness, especially when not gaming or in idle periods.");
            put("Brecer I/O", "Brecer I/O");
            put("Fitur Brecer I/O akan mengoptimalkan prioritas input/output (I/O) pada sistem file untuk mempercepat proses pencarian dan pemuatan sumber daya oleh aplikasi. Dengan memanfaatkan pengaturan tingkat prioritas I/O yang lebih tinggi, aplikasi dapat mengakses data penting seperti library, aset grafis, dan konfigurasi lebih cepat. Hal ini berdampak langsung pada berkurangnya waktu loading, terutama saat membuka aplikasi berat atau game. Fitur ini sangat efektif untuk meningkatkan responsivitas sistem tanpa membebani CPU secara berlebihan.", "Brecer I/O improves I/O priority in the file system to speed up data access and resource loading by applications. By assigning a higher I/O priority, critical assets such as libraries, graphics, and configurations are loaded faster. This reduces loading times, especially in resource-heavy apps or games, and boosts responsiveness without overloading the CPU.");
            put("Fitur ini mungkin tidak berfungsi dengan optimal di Android 13 ke atas karena sistem dapat menghentikan layanan secara otomatis, terutama setelah aplikasi dihapus dari Recent Apps. Namun, Anda dapat mengatasinya dengan menjalankan perintah berikut:", "This feature may not function optimally on Android 13 and above, as the system might terminate the service automatically\u2014especially after the app is removed from Recent Apps. However, you can work around this by executing the following command:");
            put("Catatan: Perintah ini mungkin tidak efektif pada ROM yang menggunakan sistem pembersih ekstrem. Untuk memastikan fitur ini berjalan, silakan salin dan tempel perintah di atas ke terminal yang mendukung, lalu aktifkan aplikasi Mitero Priority di pengaturan Layanan Aksesibilitas.", "Note: This command may not work on ROMs that use aggressive cleaning systems. To ensure this feature functions properly, copy and paste the command above into a supported terminal and enable Mitero Priority in your device's Accessibility settings.");
            // Heading keyed in Indonesian; English mode returns an English heading and Indonesian
            // mode returns the key unchanged.
            put("Fitur Otomatis (Eksperimental)", "Auto Feature (Experimental)");
            put("PERINGATAN: Tidak ada jaminan bahwa fitur ini akan berfungsi sempurna di semua perangkat.", "WARNING: There is no guarantee that this feature will work properly on all devices.");
        }
    }
}
