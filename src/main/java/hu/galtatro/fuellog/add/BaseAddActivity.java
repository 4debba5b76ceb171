package hu.galtatro.fuellog.add;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the add and edit screens, shown with the application's action bar.
 */
public abstract class BaseAddActivity extends AppCompatActivity {
}
