/*
 * Appends a string resource and then str to the caller's builder, and returns all of its text,
 * including earlier content.
 */
package app.data;

import android.content.Context;

public final class StringBuilderAppender {

    public static String appendResourceString(Context ctx, int resid, StringBuilder sb, String str) {
    	sb.append(ctx.getResources().getString(resid));
    	sb.append(str);
    	return sb.toString();
    }
}
