package br.com.sellara.standardlibrary.views.activities;

/**
 * Told when WhatsApp is found installed or missing, compared with the last check.
 */
public interface IWappInstallationListener {
    void onChangeWappInstallationStatus(boolean isWhatsAppInstalled);
}
