/*
 * Runs the app as a launcher would and prints the home screen instead of asserting anything. It
 * seeds storage with an empty Music folder, a 64 by 48 red PNG in Pictures and a short text file,
 * then starts HomeActivity. It prints the toolbar title and each tab label, then the rows of the
 * Home page, switches to the Files tab and prints its rows with their details.
 */
package com.sydarel.fileofolder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydarel.fileofolder.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, as a launcher would, and prints the home
 * screen. Run by README's start command, not by its test command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws IOException {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Music").mkdirs();
        File pictures = new File(storage, "Pictures");
        pictures.mkdirs();
        // A real PNG is written so Pictures holds a decodable image.
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "sunset.png"))) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileWriter writer = new FileWriter(new File(storage, "notes.txt"))) {
            writer.write("A text file to show.\n");
        }

        HomeActivity home = AppStart.home();
        System.out.println("Toolbar: " + home.getToolbar().getTitle());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.id_tabs)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("Tab: " + ((TextView) tabs.getChildAt(i)).getText());
        }

        ViewGroup pages = (ViewGroup) home.findViewById(R.id.id_viewpager);
        printRows("Home", (RecyclerView) pages.getChildAt(0), R.id.text, 0);
        // Child 1 is the Files tab; idling lets the switch finish before its page is read.
        tabs.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        printRows("Files", (RecyclerView) pages.getChildAt(1).findViewById(R.id.list), R.id.name, R.id.details);
    }

    /**
     * Rows without a view of nameId are skipped; a detailsId of 0 means the rows have no details
     * view, as on the Home page, so only the name is printed.
     */
    private static void printRows(String tab, RecyclerView list, int nameId, int detailsId) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = AppStart.row(list, i);
            TextView name = (TextView) row.findViewById(nameId);
            if (name != null) {
                TextView details = detailsId == 0 ? null : (TextView) row.findViewById(detailsId);
                System.out.println(tab + ": " + name.getText() + (details == null ? "" : " | " + details.getText()));
            }
        }
    }
}
