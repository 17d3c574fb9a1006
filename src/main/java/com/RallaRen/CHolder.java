/*
 * Bundles one image view and three text views, named for a name, a date and a size, as public
 * fields.
 */
package com.RallaRen;

import android.widget.ImageView;
import android.widget.TextView;

public class CHolder
{
             public ImageView imgView = null;
             public TextView Name = null;
             public TextView date = null;
             public TextView size = null;
}
