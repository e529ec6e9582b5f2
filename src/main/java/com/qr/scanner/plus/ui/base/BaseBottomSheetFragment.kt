package com.qr.scanner.plus.ui.base

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The sheets slide up from the bottom; each one inflates its own layout.
 */
open class BaseBottomSheetFragment : BottomSheetDialogFragment()
