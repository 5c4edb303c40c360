/*
 * Inflates the given layout for a row, using parent's layout params without attaching it.
 */
package com.syvetia.gvg.base.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder(parent: ViewGroup,resource:Int) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(resource, parent, false))
