/*
 * Shows the operator guide, read from a raw text resource, in a scrollable text view inside the
 * shared title-bar frame, with a title and the default back button.
 */
package com.rallevik.idog.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.rallevik.idog.config.MyApp;

import java.io.InputStream;
import java.util.Scanner;

public class AboutActivity extends BaseActivity {
	private TextView readme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_about);
		MyApp.getmInstance().addActivity(this);

		readme = (TextView) findViewById(R.id.edit_readme);
		// Scrolling movement lets the text view scroll its own content when the guide is longer
		// than the visible area.
		readme.setMovementMethod(ScrollingMovementMethod.getInstance());

		setBack(null);
		setTitleStr("操作指南");
		readme();
	}

	public void readme() {

		try {
			final InputStream is = super.getResources().openRawResource(
					R.raw.operator_guide);

			final StringBuffer sb = new StringBuffer();

			// each whitespace-separated token goes on its own indented line
			final Scanner sc = new Scanner(is);
			while (sc.hasNext()) {

				// The source's own spacing and line breaks are lost: "a b\nc" becomes three lines,
				// "a", "b" and "c", each after eight spaces.
				sb.append("        "+sc.next() + "\n");
			}
			sc.close();
			is.close();

			readme.setTextSize(18);
			readme.setText(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
