/*
 * Glide's RequestManager, extended so its as() builds ImageRequestBuilder. The other overrides
 * only narrow the return type by casting the parent's result.
 */
package app.dsl.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

/**
 * The RequestManager Glide.with(...) hands out (see GeneratedAppGlideModuleImpl): every request it
 * starts is an {@link ImageRequestBuilder}, so a call chain keeps that type.
 */
public class ImageRequests extends RequestManager {

    public ImageRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // RequestManager builds asBitmap, asDrawable, asFile and load on top of as(). That is why
        // the objects they return are ImageRequestBuilder instances and the casts below succeed.
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        // Keeps the bitmap options the parent applies and narrows only the type.
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<File> asFile() {
        // Keeps the file options the parent applies and narrows only the type.
        return (ImageRequestBuilder<File>) super.asFile();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable Object model) {
        // RequestManager routes load(model) through asDrawable, so the request is typed as
        // Drawable.
        return (ImageRequestBuilder<Drawable>) super.load(model);
    }
}
