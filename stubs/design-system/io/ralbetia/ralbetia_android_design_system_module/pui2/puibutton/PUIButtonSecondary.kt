// Stand-in for the maker's design-system module, which no registry serves: a plain Button.
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class PUIButtonSecondary @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs)
