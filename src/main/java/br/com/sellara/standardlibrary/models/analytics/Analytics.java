package br.com.sellara.standardlibrary.models.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Wraps one process-wide tracker. The first instance built with Play Services present creates it,
 * and later instances reuse it without changing its key or log level.
 */
public class Analytics {
	private static Tracker tracker = null;

	public static final String LOG_TAG = "Analytics";
	private boolean trackingEnable = true;

	/**
	 * Inicializa o analytics do Google. Possibilitando assim todo o resto da
	 * compatibilidade
	 * 
	 * @param application
	 *            : Deve ser a Application da aplicação
	 * @param propertyKey
	 *            : Chave de acesso ao analytics
	 * @param debugModeON
	 *            : Modo de depuração ligado ?
	 */
	public Analytics(Application application, String propertyKey, boolean debugModeON) {
		// Se o usuário não possui mais o Google Play Services, o Analytics não
		// funciona
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(application) == ConnectionResult.SUCCESS) {

			// Only the first successful construction sets up the tracker, auto activity tracking,
			// exception reporting and verbose logging.
			if (tracker == null) {
				tracker = GoogleAnalytics.getInstance(application).newTracker(propertyKey);
				tracker.enableAutoActivityTracking(true);
				// Setar para tracker as exceções não tratadas nas activities
				setAutoExceptionTracking(application);
				
				// Ligar modo debug
				if(debugModeON) {
					GoogleAnalytics.getInstance(application).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
				}
			}
		} else {
			// Without Play Services the tracker stays null, and this flag guards every send.
			trackingEnable = false;
		}
	}

	/**
	 * Setar para o tracker as exceções não tratadas.
	 */
	private void setAutoExceptionTracking(Application application) {
		if (trackingEnable) {
			// trackingEnable is always true here, since this is called only from the success
			// branch. The reporter receives the handler installed at this moment.
			Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(tracker,
				Thread.getDefaultUncaughtExceptionHandler(), application);
			
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		}
	}
	
	/**
	 * Desliga o tracking, sendo assim, nenhum evento será enviado
	 */
	public void disableTracking(){
		// Affects only this instance; the shared tracker and the installed exception reporter keep
		// running.
		trackingEnable = false;
	}

	/**
	 * Seta automaticamente o acompanhamento de uma activity a partir de uma
	 * classe
	 */
	public void attachScreenOnTracking(Context context) {
		// The screen name is the context's fully qualified class name.
		if (tracker != null && trackingEnable) {
			String className = context.getClass().getName();
			tracker.setScreenName(className);
		}
	}

	/**
	 * Envia o evento ao Google Analytics
	 */
	public void sendEvent(Event event) {
		if (trackingEnable) {
			// Category and action are required; label and value are added only when not null.
			if (event.hasRequirements()) {
				HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

				if(event.getCategory() != null) {
					eventBuilder = eventBuilder.setCategory(event.getCategory());
				}
				
				if(event.getAction() != null) {
					eventBuilder = eventBuilder.setAction(event.getAction());
				}
				
				if(event.getLabel() != null) {
					eventBuilder = eventBuilder.setLabel(event.getLabel());
				}
				
				if(event.getValue() != null) {
					eventBuilder = eventBuilder.setValue(event.getValue());
				}
				
				tracker.send(eventBuilder.build());
			} else {
				Log.d(LOG_TAG, "Os campos obrigatórios não foram preenchidos!");
			}
		}
	}

	public void setDimension(int index, String value) {
		if (trackingEnable) {
			// The dimension is attached to this single app view hit.
			tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(index, value).build());
		}
	}

	/**
	 * Category, action and value map to the timing category, variable and value. The value is
	 * unboxed, so the event must carry one.
	 */
	public void sendTimer(Event event) {
		if (trackingEnable) {
			tracker.send(new HitBuilders.TimingBuilder().setCategory(event.getCategory())
				.setVariable(event.getAction()).setValue(event.getValue()).build());
		}
	}
}
