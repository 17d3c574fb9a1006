/*
 * Bundles two public text views, named for a date and a count.
 */
package com.RallaRen;

import android.widget.TextView;

public class GHolder
{
                        public TextView gdate = null;
                        public TextView count = null;
}
