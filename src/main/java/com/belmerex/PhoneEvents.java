package com.belmerex;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Слушатель событий телефона (обновление уровня сигнала GSM)
 */
public class PhoneEvents extends PhoneStateListener {
	/**Значение сигнала*/
	private int signal = 0; 
			/**
		     * Получить значение входящего сигнала
		     * @return int
		     */		
	public int getSignal() {
		// Converts the GSM ASU value (0–31) to dBm: 0 gives -113 and 31 gives -51. The "unknown"
		// value 99 comes out as 85.
		return signal * 2 - 113;
	} 
		/**
	     * Получить значение сигнала для dbm
	     * @return String
	     */		
	public String getSignalStr() {
		return Integer.toString(getSignal());
	}
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// Only the GSM reading is kept; other signal types in the update are ignored.
			signal = signalStrength.getGsmSignalStrength();
		}
}
