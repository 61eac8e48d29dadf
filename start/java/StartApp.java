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
import com.jalnelin.tsuiwahar.SplashActivity;
import com.jalnelin.tsuiwahar.main.MainActivity;
import com.jalnelin.tsuiwahar.main.ReloadLangIntermediateActivity;
import com.jalnelin.tsuiwahar.terms_and_condition.TermsAndConditionActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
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
        ActivityController<SplashActivity> splash = launchSplash();
        show(splash.get(), "splash");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        ActivityController<TermsAndConditionActivity> terms = startNext(TermsAndConditionActivity.class);
        show(terms.get(), "terms");
        terms.get().findViewById(R.id.agree_btn).performClick();
        shadowOf(splash.get()).receiveResult(terms.getIntent(), shadowOf(terms.get()).getResultCode(), null);
        terms.destroy();
        splash.destroy();

        // The first launch of the process restarts the main screen in the stored language.
        ActivityController<MainActivity> first = startNext(MainActivity.class);
        ActivityController<ReloadLangIntermediateActivity> reload = startNext(ReloadLangIntermediateActivity.class);
        first.destroy();
        reload.destroy();

        ActivityController<MainActivity> main = startNext(MainActivity.class);
        Dialog welcome = ShadowDialog.getLatestDialog();
        show(welcome.getWindow().getDecorView(), "welcome dialog", "welcome");
        welcome.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        main.get().findViewById(R.id.tutorial_bg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(main.get(), "main");
        ArchitectView ar = main.get().findViewById(R.id.architectView);
        System.out.println("AR world: " + ar.getWorldUrl());
    }

    private void show(Activity activity, String name) throws Exception {
        show(activity.getWindow().getDecorView(), activity.getClass().getName(), name);
    }

    private void show(View root, String title, String name) throws Exception {
        System.out.println("== " + title);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
