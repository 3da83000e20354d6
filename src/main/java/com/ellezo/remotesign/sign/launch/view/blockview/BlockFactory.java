/*
 * Builds the parent view for one SignFieldsResult block according to blockType and tags it with
 * the block name. An "img" block becomes BlockIdListView or BlockListView, and a "text" block
 * becomes BlockNormalView. A null block or any other type returns null without a tag.
 */
package com.ellezo.remotesign.sign.launch.view.blockview;

import android.content.Context;

import com.ellezo.remotesign.bean.result.SignFieldsResult;

public class BlockFactory {
    public static BlockParent createBlockParent(Context context, SignFieldsResult.BlockInfo blockInfo) {
        BlockParent parent = null;
        if (blockInfo != null) {
            // A null blockType would make this String switch throw NullPointerException.
            switch (blockInfo.getBlockType()) {
                //图片形式的Block
                case "img":

                    // The null and isEmpty checks run first, so get(0) is never reached on an
                    // empty list. Only the first field is examined, so fields [photo, idCardFront]
                    // still yield BlockListView, while [idCardVerso, photo] yields
                    // BlockIdListView.
                    if (blockInfo.getBlockValue() != null
                            && !blockInfo.getBlockValue().isEmpty()
                            && ("idCardFront".equals(blockInfo.getBlockValue().get(0).getFieldKey())
                            || "idCardVerso".equals(blockInfo.getBlockValue().get(0).getFieldKey()))) {
                        parent = createIdListBlock(context, blockInfo);
                    } else {
                        parent = createListBlock(context, blockInfo);
                    }
                    parent.setBlockTag(blockInfo.getBlockName());
                    break;
                case "text":
                    parent = createNormalBlock(context, blockInfo);
                    parent.setBlockTag(blockInfo.getBlockName());
                    break;
            }

        }
        return parent;
    }

    private static BlockParent createNormalBlock(Context context, SignFieldsResult.BlockInfo blockInfo) {
        BlockParent parent = null;
        parent = new BlockNormalView(context, blockInfo);
        return parent;
    }

    private static BlockParent createIdListBlock(Context context, SignFieldsResult.BlockInfo blockInfo) {
        BlockParent blockParent = null;
        blockParent = new BlockIdListView(context, blockInfo);
        return blockParent;
    }

    private static BlockParent createListBlock(Context context, SignFieldsResult.BlockInfo blockInfo) {
        BlockParent blockParent = null;
        blockParent = new BlockListView(context, blockInfo);
        return blockParent;
    }
}
