/*
 * Walks the app by hand from launch to its main screen. Each activity that launchToMain hands to
 * its callback is shown, then the welcome dialog, then the main screen once the tutorial is tapped
 * away. show() prints a root view's visible texts through the recursive printTexts() and draws the
 * view into a PNG. The run ends by printing the world URL that the AR view was loaded with.
 */
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvivo.architect.ArchitectView;
import com.jalnelin.tsuiwahar.AppTest;
import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.main.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the app as the launcher starts it, under Robolectric, against the
 * stand-in backend. It does Android's and the user's part only, prints each screen's texts and
 * saves a picture of each under target/screens/. Not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> main = launchToMain(activity -> show(activity, activity.getClass().getSimpleName()));
        // The welcome dialog is taken as the most recently shown dialog, so this relies on no
        // other dialog opening after it.
        Dialog welcome = ShadowDialog.getLatestDialog();
        show(welcome.getWindow().getDecorView(), "welcome dialog", "welcome");
        welcome.dismiss();
        // idleFor moves the main looper's clock ahead and runs whatever falls due, so delayed work
        // completes before the tutorial background is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        main.get().findViewById(R.id.tutorial_bg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(main.get(), "main");
        ArchitectView ar = main.get().findViewById(R.id.architectView);
        System.out.println("AR world: " + ar.getWorldUrl());
    }

    private void show(Activity activity, String name) {
        show(activity.getWindow().getDecorView(), activity.getClass().getName(), name);
    }

    private void show(View root, String title, String name) {
        System.out.println("== " + title);
        printTexts(root);
        // A root that has not been laid out has zero width or height, and createBitmap throws on
        // that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The result of mkdirs is not checked. If the folder can't be made, the FileOutputStream
        // fails with an IOException, which is rethrown unchecked and ends the run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("   picture: " + file);
    }

    private void printTexts(View view) {
        // isShown is false when the view or any of its ancestors is not visible, so hidden
        // subtrees print nothing. Empty TextViews are skipped as well.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
