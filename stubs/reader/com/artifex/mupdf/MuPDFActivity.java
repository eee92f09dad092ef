package com.artifex.mupdf;

import android.app.Activity;

/** Stand-in for MuPDF's reader activity (a PDF renderer no registry here serves). */
public class MuPDFActivity extends Activity {
}
