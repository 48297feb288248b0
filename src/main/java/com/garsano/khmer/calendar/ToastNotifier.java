package com.garsano.khmer.calendar;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a short toast with white text on a black background instead of the default style.
 */
class ToastNotifier
{
    private final Context context; // the context used to create the toast
    private final String message; // the String message to display to the user
    public ToastNotifier(Context context, String message) //constructor for a new ToastNotifier, taking a context and the message to display to the user
    {
        this.context = context; //store the context internally
        this.message = message; //store the message internally
    }
    public void show(){ //displays a Toast to the user with the specified message and context
        LinearLayout ll = new LinearLayout(context); //create the linear layout 
        ll.setBackgroundColor(Color.BLACK); //set the background of the layout to black
        TextView tv = new TextView(context); //create a textview to hold the message
        tv.setText(message); //set the text of the textview to the message
        tv.setTextColor(Color.WHITE); //set the text colour to white
        // Two lines are always reserved, so a short message still takes that height and a longer
        // one is cut.
        tv.setPadding(5,5,5,1); tv.setLines(2); ll.addView(tv); //add padding to the text view and add the text view to the layout
        Toast t = new Toast(context); //create the Toast
        t.setDuration(Toast.LENGTH_SHORT); //set the duration to short 
        t.setView(ll);t.show(); //set the view to the layout and show the toast to the user
    }
}
