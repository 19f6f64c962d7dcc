package cs.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the base activity of an outside UI library that no registry serves: it asks for the
 * permissions handed to setRequiredPermissions (before onCreate) that are not granted yet, and
 * leaves through doExit() on back.
 */
public class MainActivity extends AppCompatActivity {
    private String[] requiredPermissions = new String[0];

    protected void setRequiredPermissions(String[] perms) {
        requiredPermissions = perms;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> missing = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
    }

    @Override
    public void onBackPressed() {
        doExit();
    }

    protected void doExit() {
        setResult(RESULT_OK);
    }
}
