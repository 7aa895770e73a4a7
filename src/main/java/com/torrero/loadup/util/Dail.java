/*
 * Starts a phone call via ACTION_CALL, dialing either a plain code or a USSD string built around a
 * voucher.
 */
package com.torrero.loadup.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

public class Dail
{
	public static void call(Context cont, String code,String voucher,boolean ussd)
	{
		String encodedHash = Uri.encode("#");
		String encodedHead=Uri.encode(code);
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		// The USSD form is code, voucher, then '#'; e.g. *123* and 456 give *123*456#.
		if (ussd)
			callIntent.setData(Uri.parse("tel:"+encodedHead + voucher + encodedHash));
		else
		callIntent.setData(Uri.parse("tel:" + encodedHead));
		// Without CALL_PHONE granted, no call starts.
		if (ActivityCompat.checkSelfPermission(cont, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

		}
		else
		{
			cont.startActivity(callIntent);
		}

	}


}
