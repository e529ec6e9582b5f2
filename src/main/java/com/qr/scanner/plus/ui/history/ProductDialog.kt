/*
 * A bottom sheet that shows one product's title, description, specs and image, all handed in as
 * strings. `newInstance` packs the four strings into the fragment's arguments under fixed keys,
 * and `init` reads the same keys back once the view exists. Each field that is missing or empty
 * hides its own view, so the sheet shows only what the product has.
 */
package com.qr.scanner.plus.ui.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.qr.scanner.plus.R
import com.qr.scanner.plus.ui.base.BaseBottomSheetFragment
import com.qr.scanner.plus.util.gone
import com.qr.scanner.plus.util.load

class ProductDialog : BaseBottomSheetFragment() {

    companion object {

        /**
         * The values travel in the arguments bundle, which the framework keeps when it recreates
         * the fragment. The key literals here must match the ones read in `init`.
         */
        fun newInstance(title: String, specs: String, description: String, url: String): ProductDialog {
            val productDialog = ProductDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("specs", specs)
            bundle.putString("description", description)
            bundle.putString("url", url)
            productDialog.arguments = bundle
            return productDialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view returned by the superclass is ignored; the sheet's content is always the
        // inflated `dialog_product` layout.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_product, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // `init` runs here, not in `onCreateView`, because every `requireView()` call in it would
        // throw before a view has been returned.
        init()
    }

    private fun init() {
        val title = arguments?.getString("title")
        // `isNullOrEmpty` covers both a missing arguments bundle and an empty string. For example,
        // `newInstance("", ...)` hides `tvTitle`.
        if (title.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvTitle).gone()
        } else {
            requireView().findViewById<TextView>(R.id.tvTitle).text = title
        }

        val description = arguments?.getString("description")
        if (description.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvDesc).gone()
        } else {
            requireView().findViewById<TextView>(R.id.tvDesc).text = description
        }

        val specs = arguments?.getString("specs")
        if (specs.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvSpecs).gone()
        } else {
            requireView().findViewById<TextView>(R.id.tvSpecs).text = specs
        }

        // The url is used only as an image source. When it is empty the image view is hidden
        // rather than loaded.
        val url = arguments?.getString("url")
        if (url.isNullOrEmpty()) {
            requireView().findViewById<AppCompatImageView>(R.id.ivProduct).gone()
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivProduct).load(url)
        }

    }
}
