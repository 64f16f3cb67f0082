package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the app's screens. It adds nothing to AppCompatActivity: the screens use only
 * the inherited members, and it declares no onStart/onStop, so subclasses may override them with
 * either protected or public access.
 */
public class BaseActivity extends AppCompatActivity {
}
