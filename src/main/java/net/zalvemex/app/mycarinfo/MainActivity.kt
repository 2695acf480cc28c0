/*
 * Shows relayed car messages in the MessageBox text view. It registers itself in the shared
 * relation when created, receives notify calls from there, and counts as valid until it is
 * destroyed.
 */
package net.zalvemex.app.mycarinfo

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() , MyInternalRelation.IMyInternalRelation {
    override fun isValid(): Boolean {
        // The relation drops this activity on its next read once this returns false.
        return !isDestroyed
    }

    override fun notify(message: String) {
        findViewById<TextView>(R.id.MessageBox).text = message
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        addInstance()
    }
}
