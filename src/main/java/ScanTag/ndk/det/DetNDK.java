/*
 * Bridges Java callers to native matching and detection routines. Each wrapper builds the
 * external-storage root path, chooses the plain or wide native entry point from a flag, and
 * returns that routine's int result unchanged.
 */
package ScanTag.ndk.det;

import android.os.Environment;

public class DetNDK {
    /**
     * Implemented in the native library loaded by the static block; these Java signatures must
     * match the native exports exactly or the call fails at link time.
     */
    public native int mMatFunc(Object obj,byte[] mat,int tran_width,int tran_height,int width,int height,int mr,int mg,String path,int type);
    public native int mMatWideFunc(Object obj,byte[] mat,int tran_width,int tran_height,int width,int height,int mr,int mg,String path,int type);

    public native int mjoyDetFunc(Object obj,byte[] mat,String path,String[] model);
    public native int mjoyDetWideFunc(Object obj,byte[] mat,String path,String[] model);

    public native int mMicroDetFunc(Object obj,byte[] mat,String path,String[] model);
    public native int mMicroDetWideFunc(Object obj,byte[] mat,String path,String[] model);




    public int joyNdkMat(Object obj,byte[] mat,int tran_width,int tran_height,int width,int height,int mr,int mg,int isWide,boolean bRunBase){
        String path= Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
        // Maps the flag to the int the native side receives: true gives 1, false gives 0.
        int type=bRunBase?1:0;
        int res=0;
        // Only 0 selects the plain routine; any other value, such as 1 or -1, selects the wide
        // one.
        if(isWide==0)
        {
            res=mMatFunc(obj,mat,tran_width,tran_height,width,height,mr,mg,path,type);
        }else{
            res=mMatWideFunc(obj,mat,tran_width,tran_height,width,height,mr,mg,path,type);
        }

        return res;
    }

    public int joyNdkDet(Object obj,byte[] mat,int isWide,String[] model){
        String path= Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
        int res=0;
        if(isWide==0)
        {
            res=mjoyDetFunc(obj,mat,path,model);
        }else{
            res=mjoyDetWideFunc(obj,mat,path,model);
        }
            return res;
    }

    public int microNdkDet(Object obj,byte[] mat,int isWide,String[] model){
        String path= Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
        int res=0;
        if(isWide==0)
        {
            res=mMicroDetFunc(obj,mat,path,model);
        }else{
            res=mMicroDetWideFunc(obj,mat,path,model);
        }
            return res;
    }



    static {
        // Runs once when the class is first initialized, before any native method here can be
        // called.
        System.loadLibrary("RTADec");
    }

}
