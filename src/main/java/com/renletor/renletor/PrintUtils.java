/*
 * Renders a bitmap into a one-page PDF in a cache subfolder and hands that file to the system
 * print service with A4 paper requested. printBitmapAsPdf draws the bitmap, writes the PDF to a
 * file with a random UUID name, then calls PrintManager.print with a PdfDocumentAdapter holding
 * the file path. The print framework then calls the adapter's onLayout and onWrite; onWrite
 * streams the saved file's bytes unchanged into the descriptor the framework supplies, so the file
 * must still exist while printing proceeds.
 */
package com.renletor.renletor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class PrintUtils {
    /*
     Bitmap 转 pdf
     * */
    public static void printBitmapAsPdf(Context context, Bitmap bitmap) {
        Log.e("TAG", "shareA4PrintNative");
        // Output goes to a Shealthy subfolder of the app cache; mkdir creates only this last
        // level, which is enough because getCacheDir returns an existing directory.
        File file = new File(context.getCacheDir().getPath() + File.separator + "Shealthy");
        if (!file.exists()) {
            file.mkdir();
        }
        UUID uuid = UUID.randomUUID();
        // A random UUID keeps each call's output file distinct, so earlier files are not
        // overwritten.
        String fileName = uuid + ".jpg";

        PdfDocument pdfDocument = new PdfDocument();
        //获取画布信息
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(),
                bitmap.getHeight(), 0).create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        //获取画板
        Canvas canvas = page.getCanvas();
        //计算左上角矩形坐标
        float x = (canvas.getWidth() - bitmap.getWidth()) / 2;
        float y = (canvas.getHeight() - bitmap.getHeight()) / 2;
        Log.i("saveBitmapForPdf", "saveBitmapForPdf: x:" + x + "   y:" + y);
        Log.i("saveBitmapForPdf", "canvas.getWidth():" + canvas.getWidth() + "   " + "bitmap.getWidth():" + bitmap.getWidth());
        page.getCanvas().drawBitmap(bitmap, x, y, null);
        pdfDocument.finishPage(page);
        String pdfFilePath = file + File.separator + fileName;
        // try-with-resources closes the stream, and the finally block closes the PdfDocument even
        // on the early returns below.
        try (FileOutputStream fos = new FileOutputStream(pdfFilePath)) {
            // If writing fails, the exception is logged and printing is not started.
            pdfDocument.writeTo(fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            pdfDocument.close();
        }

        File pdfFile = new File(pdfFilePath);
        String pdfPath = pdfFile.getPath();
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        try {
            PrintAttributes attributes = new
                    PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)//在这里调整打印纸张的大小
                    .build();
            // print only starts the job; the framework later calls the adapter, which reads the
            // file at pdfPath.
            printManager.print("Document", new PdfDocumentAdapter(context, pdfPath),
                    attributes);
        } catch (Exception e) {
            Log.e("doPdfPrinter", e.getLocalizedMessage());
        }
    }

    public static class PdfDocumentAdapter extends PrintDocumentAdapter {
        public String filePath;

        public PdfDocumentAdapter(Context context, String pdfPath) {
            filePath = pdfPath;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes
                newAttributes, CancellationSignal cancellationSignal,
                             LayoutResultCallback callback, Bundle bundle) {
            Log.e("PdfDocumentAdapter", "-------onLayout: ");
            PrintDocumentInfo info = new
                    PrintDocumentInfo.Builder("Report")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                    .build();
            // The layout is reported as changed whenever the new print attributes differ from the
            // old ones, which leads the framework to request a fresh write.
            callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
        }

        @Override
        public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor
                parcelFileDescriptor, CancellationSignal cancellationSignal,
                            WriteResultCallback writeResultCallback) {
            Log.e("PdfDocumentAdapter", "-------onWrite: ");
            FileOutputStream fos = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filePath);
                byte[] buffer = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1 at end of file.
                int bytesRead = fis.read(buffer);
                while (bytesRead > 0) {
                    fos.write(buffer, 0, bytesRead);
                    bytesRead = fis.read(buffer);
                }
                fos.flush();
            } catch (IOException e) {
                // On a read or write error the framework is told the write failed and
                // onWriteFinished is skipped; the finally block still closes both streams.
                writeResultCallback.onWriteFailed(e.toString());
                return;
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fis != null) fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The whole saved file is written whatever ranges were requested, and those same
            // ranges are reported back as written.
            writeResultCallback.onWriteFinished(pageRanges);
            Log.e("PdfDocumentAdapter", "-------onWrite: end");

        }
    }
}
