// The start: runs the app as its host does (MainActivity under Robolectric, the game-server stand-in up),
// waits for the answer tab to show the current question, prints it and saves a screenshot to
// target/start.png. Run it with `mvn test -Dtest=StartApp` (the README's start command).
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.android.crazyquiz.MainActivity;
import com.android.crazyquiz.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.setUp(30, 20);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitUntil(() -> text(main, R.id.questionTv).length() > 0
				&& text(main, R.id.overTimeTv).length() + text(main, R.id.endTimeTv).length() > 0, 20000);
		View tab = main.getTabHost().getCurrentView();
		System.out.println("题目: " + text(main, R.id.questionTv));
		int[] answers = { R.id.answer1Btn, R.id.answer2Btn, R.id.answer3Btn, R.id.answer4Btn };
		for (int i = 0; i < answers.length; i++) {
			System.out.println("  " + (char) ('A' + i) + ". " + text(main, answers[i]));
		}
		boolean answering = tab.findViewById(R.id.overLayout).getVisibility() == View.VISIBLE;
		System.out.println((answering ? "答题倒计时: " + text(main, R.id.overTimeTv) + "秒"
				: "距开奖: " + text(main, R.id.endTimeTv)));
		System.out.println("金币: " + text(main, R.id.moneyCountTv));
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: target/start.png");
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.getTabHost().getCurrentView().findViewById(id)).getText().toString();
	}
}
