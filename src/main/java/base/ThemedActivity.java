/*
 * Sets the app theme before super.onCreate, so activities built on this class lay out their views
 * under that theme.
 */
package base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvito.drumgenius.R;

public class ThemedActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
	}
}
