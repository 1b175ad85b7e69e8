/*
 * Stand-in for libdlib-android (dlib with the project's 29-point face model), which can't be had
 * here. Built with gcc for the JVM that runs the tests. It finds landmarks that are marked in the
 * picture: landmark i (0 to 28) is the centre of the pixels of colour RGB(255, 8*i, 0), and the
 * face box is the bounding box of all marked pixels. A landmark that is not marked is left out.
 */
#include <jni.h>
#include <stdlib.h>
#include <sys/stat.h>

#define LANDMARKS 29

JNIEXPORT jboolean JNICALL
Java_com_zenterix_face_DlibNative_initFaceDetector(JNIEnv *env, jclass clazz, jstring model) {
    const char *path = (*env)->GetStringUTFChars(env, model, NULL);
    struct stat st;
    int exists = stat(path, &st) == 0 && S_ISREG(st.st_mode);
    (*env)->ReleaseStringUTFChars(env, model, path);
    return exists ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_zenterix_face_DlibNative_destroyFaceDetector(JNIEnv *env, jclass clazz) {
    /* the stand-in holds nothing to free */
}

JNIEXPORT jobjectArray JNICALL
Java_com_zenterix_face_DlibNative_faceDetectorRaw(JNIEnv *env, jclass clazz, jobject bitmap) {
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    jintArray pixelArray = (*env)->NewIntArray(env, width * height);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V"),
                           pixelArray, 0, width, 0, 0, width, height);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);

    long sumX[LANDMARKS] = {0}, sumY[LANDMARKS] = {0}, count[LANDMARKS] = {0};
    int left = width, top = height, right = -1, bottom = -1;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            unsigned int argb = (unsigned int) pixels[y * width + x];
            unsigned int red = (argb >> 16) & 0xff, green = (argb >> 8) & 0xff, blue = argb & 0xff;
            if ((argb >> 24) != 0xff || red != 255 || blue != 0 || green % 8 != 0 || green / 8 >= LANDMARKS) {
                continue;
            }
            int i = green / 8;
            sumX[i] += x;
            sumY[i] += y;
            count[i]++;
            if (x < left) left = x;
            if (x > right) right = x;
            if (y < top) top = y;
            if (y > bottom) bottom = y;
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixelArray, pixels, JNI_ABORT);
    if (right < 0) {
        return NULL;
    }

    jint keypoints[LANDMARKS * 2];
    int marked = 0;
    for (int i = 0; i < LANDMARKS; i++) {
        if (count[i] > 0) {
            keypoints[marked * 2] = (jint) (sumX[i] / count[i]);
            keypoints[marked * 2 + 1] = (jint) (sumY[i] / count[i]);
            marked++;
        }
    }
    jint box[4] = {left, top, right, bottom};

    jclass faceClass = (*env)->FindClass(env, "com/zenterix/face/FaceRaw");
    jobject face = (*env)->NewObject(env, faceClass, (*env)->GetMethodID(env, faceClass, "<init>", "()V"));
    jintArray boxArray = (*env)->NewIntArray(env, 4);
    (*env)->SetIntArrayRegion(env, boxArray, 0, 4, box);
    (*env)->SetObjectField(env, face, (*env)->GetFieldID(env, faceClass, "box", "[I"), boxArray);
    jintArray keypointArray = (*env)->NewIntArray(env, marked * 2);
    (*env)->SetIntArrayRegion(env, keypointArray, 0, marked * 2, keypoints);
    (*env)->SetObjectField(env, face, (*env)->GetFieldID(env, faceClass, "keypoints", "[I"), keypointArray);

    jobjectArray faces = (*env)->NewObjectArray(env, 1, faceClass, NULL);
    (*env)->SetObjectArrayElement(env, faces, 0, face);
    return faces;
}
