package br.com.sellara.standardlibrary.views.customs;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 1.Criar um atributo em uma classe. Ex: <br>
 * <code>
 * 'private GestureManager gestureManager;'
 * </code><br/>
 * <br/>
 * 
 * 2. No método 'onCreate', inicializar esse atributo passando como argumento
 * uma referência ao contexto da app, e o objeto que implementa
 * IChangeGestureListener. <br>
 * Ex: Se o seu método 'onCreate' se encontra em uma Activity, você poderá
 * utilizar o 'this' como referência. Ex: <br/>
 * <code>
 * 'gestureManager = new GestureManager(this, this);'
 * </code> <br/>
 * <br/>
 * 
 * 3. Passar pela Activity os eventos 'onTouchEvent'. Ex: <br/>
 * <code>
 * 'super.dispatchTouchEvent(ev); <br/>
 * gestureManager.onTouchEvent(ev); // o argumento é o ev. <br/>
 * return false;'
 * </code> <br/>
 * <br/>
 * 
 * 4. Altere as funções do Listener:<br/>
 * <code>
 * 'public void onRightToLeftGesture() {}' <br/>
 * 'public void onLeftToRightGesture() {}' <br/>
 * </code>
 * 
 */
public class GestureManager extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Thresholds in pixels and pixels per second: at least 120 horizontal, faster than 200
	 * horizontally, at most 250 vertical drift.
	 */
	private static final int SWIPE_MENOR_DISTANCIA = 120;
	private static final int SWIPE_VELOCIDADE = 200;
	private static final int SWIPE_MAXIMO = 250;

	private GestureDetectorCompat gestureDetector;
	private IChangeGestureListener listener;

	/**
	 * Inicializa um GestureManager
	 * 
	 * @param context
	 *            context used by the gesture detector.
	 * @param listener
	 *            receives the detected gestures.
	 */
	public GestureManager(Context context, IChangeGestureListener listener) {
		super();
		this.listener = listener;
		gestureDetector = new GestureDetectorCompat(context, this);
	}

	/**
	 * Passes the touch event to the gesture detector.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocidadeX, float velocidadeY) {
		boolean isCommand = false;

		// Vertical drift over 250 rejects the fling whatever the horizontal motion. E.g. dx 300
		// with dy 260 is ignored.
		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAXIMO) {
			// NOT A HORIZONTAL SWIPE
			return isCommand;
		}

		// move para a esquerda
		if (e1.getX() - e2.getX() > SWIPE_MENOR_DISTANCIA && Math.abs(velocidadeX) > SWIPE_VELOCIDADE) {
			// e.g. x going from 400 to 250 (150 > 120) at velocity -500 counts as right to left;
			// the sign of the velocity is ignored.
			listener.onRightToLeftGesture();
			isCommand = true;
		}
		// move para a direita
		else if (e2.getX() - e1.getX() > SWIPE_MENOR_DISTANCIA && Math.abs(velocidadeX) > SWIPE_VELOCIDADE) {
			listener.onLeftToRightGesture();
			isCommand = true;
		}

		// True only when a listener method was called.
		return isCommand;
	}
}
