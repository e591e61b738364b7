/*
 * Builds a DateHelper bound to a Context; each getInstance_ call returns a new instance, shared
 * with nothing.
 */
package br.com.lansavel.util;

import android.content.Context;

public final class DateHelper_
    extends DateHelper
{

    private Context context_;

    private DateHelper_(Context context) {
        context_ = context;
    }

    public static DateHelper_ getInstance_(Context context) {
        return new DateHelper_(context);
    }

}
