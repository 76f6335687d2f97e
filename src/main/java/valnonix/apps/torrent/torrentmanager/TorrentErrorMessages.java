/*
 * Turns a TorrentErrorCode, a pair of category and code numbers, into a user-facing string from
 * the app's resources. A static two-level table maps each category to a map from code to string
 * resource id. initErrorMaps fills it lazily on the first getErrorMessage call, after which every
 * instance shares it; each instance holds only the Resources used to look strings up. Lookup falls
 * back in two steps. An unknown category yields the bare unknown-error text, and a known category
 * with an unmapped code yields that text followed by the category and code numbers.
 */
package valnonix.apps.torrent.torrentmanager;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentErrorCode;

public class TorrentErrorMessages {

    /**
     * Per instance, and only the final string lookup depends on it, so two instances with
     * different Resources can render the same code differently while sharing one table.
     */
    private Resources resources;
    /**
     * Outer key is the error category, inner key the code within that category, value an R.string
     * id. Because it is static, it is built once for the process and reused by every instance. It
     * starts empty, and initErrorMaps uses that emptiness as its signal to build it.
     */
    private static final Map<Integer, Map<Integer, Integer>> errorMaps = new HashMap<>();

    /**
     * Used when the category is known but the code is not: for category 4 and code 115 the result
     * is the unknown-error text, a space, then "4_115". The '_' is a char appended to an already
     * built String, so it shows as an underscore, not as its numeric value.
     */
    private String fallbackMessage(TorrentErrorCode error) {
        return resources.getString(R.string.torrentErrorUnknownError) + " "
                + error.getErrorCategory() + '_' + error.getErrorCode();
    }

    /**
     * Fills the table once: any existing entry makes it return early, so later getErrorMessage
     * calls do no rebuilding. Categories 0 to 10 and 100 each get a map, twelve in all; any other
     * category stays absent and takes the bare unknown-error path in getErrorMessage.
     */
    private static void initErrorMaps() {
        if (errorMaps.size() > 0)
            return;
        errorMaps.put(0, buildGenericErrors());
        // Category 1 gets a map with no keys, so every code in it, even 0, takes the fallback and
        // reads as the unknown-error text followed by "1_0" or similar.
        errorMaps.put(1, newEmptyErrorMap());
        errorMaps.put(2, buildSuccessOnlyErrors());
        errorMaps.put(3, buildFileSystemErrors());    // errno
        errorMaps.put(4, buildSessionErrors());
        errorMaps.put(5, buildUpnpErrors());
        errorMaps.put(6, buildI2pErrors());
        errorMaps.put(7, buildSocksErrors());
        errorMaps.put(8, buildHttpErrors());
        errorMaps.put(9, buildBencodeErrors());
        errorMaps.put(10, buildGzipErrors());
        // The jump to 100 leaves categories 11 to 99 without a map, so they get the unknown-error
        // text with no numbers.
        errorMaps.put(100, buildMiscErrors());
    }

    /**
     * Each builder returns a fresh HashMap from code to string id. Every one except
     * newEmptyErrorMap maps code 0 to the no-error string, so a zero code in those categories
     * reads as no error rather than unknown. Category 100 here covers codes 0 to 3 only.
     */
    private static Map<Integer, Integer> buildMiscErrors() {
        Map<Integer, Integer> m = new HashMap<>();
        m.put(0, R.string.torrentErrorNoError);
        m.put(1, R.string.torrentErrorMiscConnectionDown);
        m.put(2, R.string.torrentErrorMiscLowBattery);
        m.put(3, R.string.torrentErrorMiscNoStorageAccess);
        return m;
    }

    /**
     * Codes 0 to 15 have no gaps here, so in category 10 only a code outside that range, such as
     * 16, falls back to "10_16".
     */
    private static Map<Integer, Integer> buildGzipErrors() {
        Map<Integer, Integer> m = new HashMap<>();
        m.put(0, R.string.torrentErrorNoError);
        m.put(1, R.string.torrentErrorGzipInvalidHeader);
        m.put(2, R.string.torrentErrorGzipInflatedDataTooLarge);
        m.put(3, R.string.torrentErrorGzipDataDidNotTerminate);
        m.put(4, R.string.torrentErrorGzipOutputSpaceExhausted);
        m.put(5, R.string.torrentErrorGzipInvalidBlockType);
        m.put(6, R.string.torrentErrorGzipInvalidStoredBlockLength);
        m.put(7, R.string.torrentErrorGzipTooManyLengthOrDistanceCodes);
        m.put(8, R.string.torrentErrorGzipCodeLengthsCodesIncomplete);
        m.put(9, R.string.torrentErrorGzipRepeatLengthsWithNoFirstLength);
        m.put(10, R.string.torrentErrorGzipRepeatMoreThanSpecifiedLengths);
        m.put(11, R.string.torrentErrorGzipInvalidLiteralLengthCodeLengths);
        m.put(12, R.string.torrentErrorGzipInvalidDistanceCodeLengths);
        m.put(13, R.string.torrentErrorGzipInvalidLiteralCodeInBlock);
        m.put(14, R.string.torrentErrorGzipDistanceTooFarBackInBlock);
        m.put(15, R.string.torrentErrorGzipUnknownError);
        return m;
    }

    /**
     * Category 9 covers codes 0 to 7 with no gaps; 8 and above fall back.
     */
    private static Map<Integer, Integer> buildBencodeErrors() {
        Map<Integer, Integer> m = new HashMap<>();
        m.put(0, R.string.torrentErrorNoError);
        m.put(1, R.string.torrentErrorBdeCodeExpectedDigitInString);
        m.put(2, R.string.torrentErrorBdeCodeExpectedColonInString);
        m.put(3, R.string.torrentErrorBdeCodeExpectedEndOfFileInString);
        m.put(4, R.string.torrentErrorBdeCodeExpectedValueInString);
        m.put(5, R.string.torrentErrorBdeCodeNestingDepthExceeded);
        m.put(6, R.string.torrentErrorBdeCodeItemCountExceeded);
        m.put(7, R.string.torrentErrorBdeCodeIntegerOverflow);
        return m;
    }

    /**
     * Keys are the listed status numbers themselves, not indexes, and the set has gaps: 404 finds
     * the not-found string, while 203 or 418 are absent and give the unknown text with "8_203" or
     * "8_418".
     */
    private static Map<Integer, Integer> buildHttpErrors() {
        Map<Integer, Integer> m = new HashMap<>();
        m.put(0, R.string.torrentErrorNoError);
        m.put(100, R.string.torrentErrorHttpContinue);
        m.put(200, R.string.torrentErrorHttpOk);
        m.put(201, R.string.torrentErrorHttpCreated);
        m.put(202, R.string.torrentErrorHttpAccepted);
        m.put(204, R.string.torrentErrorHttpNoContent);
        m.put(300, R.string.torrentErrorHttpMultipleChoices);
        m.put(301, R.string.torrentErrorHttpMovedPermanently);
        m.put(302, R.string.torrentErrorHttpMovedTemporarily);
        m.put(304, R.string.torrentErrorHttpNotModified);
        m.put(400, R.string.torrentErrorHttpBadRequest);
        m.put(401, R.string.torrentErrorHttpUnauthorized);
        m.put(403, R.string.torrentErrorHttpForbidden);
        m.put(404, R.string.torrentErrorHttpNotFound);
        m.put(500, R.string.torrentErrorHttpInternalServerError);
        m.put(501, R.string.torrentErrorHttpNotImplemented);
        m.put(502, R.string.torrentErrorHttpBadGateway);
        m.put(503, R.string.torrentErrorHttpServiceUnavailable);
        return m;
    }

    /**
     * Category 7 covers codes 0 to 9 with no gaps.
     */
    private static Map<Integer, Integer> buildSocksErrors() {
        Map<Integer, Integer> m = new HashMap<>();
        m.put(0, R.string.torrentErrorNoError);
        m.put(1, R.string.torrentErrorSocksUnsupportedVersion);
        m.put(2, R.string.torrentErrorSocksUnsupportedAuthenticationMethod);
        m.put(3, R.string.torrentErrorSocksUnsupportedAuthenticationVersion);
        m.put(4, R.string.torrentErrorSocksAuthenticationError);
        m.put(5, R.string.torrentErrorSocksUsernameRequired);
        m.put(6, R.string.torrentErrorSocksGeneralFailure);
        m.put(7, R.string.torrentErrorSocksCommandNotSupported);
        m.put(8, R.string.torrentErrorSocksNoIdentdRunning);
        m.put(9, R.string.torrentErrorSocksIdentdCouldNotIdentifyUsername);
        return m;
    }

    /**
     * Category 6 covers codes 0 to 7 with no gaps.
     */
    private static Map<Integer, Integer> buildI2pErrors() {
        Map<Integer, Integer> m = new HashMap<>();
        m.put(0, R.string.torrentErrorNoError);
        m.put(1, R.string.torrentErrorI2pParseFailed);
        m.put(2, R.string.torrentErrorI2pCantReachPeer);
        m.put(3, R.string.torrentErrorI2pError);
        m.put(4, R.string.torrentErrorI2pInvalidKey);
        m.put(5, R.string.torrentErrorI2pInvalidId);
        m.put(6, R.string.torrentErrorI2pTimeout);
        m.put(7, R.string.torrentErrorI2pKeyNotFound);
        return m;
    }

    /**
     * Category 3 knows only three codes. 13 maps to the permission-denied string and 28 to the
     * no-space string. Any other number, such as 2, produces the fallback ending in "3_2".
     */
    private static Map<Integer, Integer> buildFileSystemErrors() {
        Map<Integer, Integer> m = new HashMap<>();
        m.put(0, R.string.torrentErrorNoError);
        m.put(13, R.string.torrentErrorPermissionDenied);
        m.put(28, R.string.torrentErrorGenericNoSpaceOnDevice);
        return m;
    }

    /**
     * Categories 0 and 2 get maps with the same single entry, but from separate methods and
     * separate HashMap objects, so editing one builder leaves the other category unchanged.
     */
    private static Map<Integer, Integer> buildGenericErrors() {
        Map<Integer, Integer> m = new HashMap<>();
        m.put(0, R.string.torrentErrorNoError);
        return m;
    }

    /**
     * Returns a new map on each call, and nothing in this class ever adds to it.
     */
    private static Map<Integer, Integer> newEmptyErrorMap() {
        return new HashMap<>();
    }

    private static Map<Integer, Integer> buildSuccessOnlyErrors() {
        Map<Integer, Integer> m = new HashMap<>();
        m.put(0, R.string.torrentErrorNoError);
        return m;
    }

    /**
     * Largest table, for category 4. Codes 0 to 109 run without gaps, then codes come in blocks
     * starting at 120, 130, 150, 160, 170 and 190, with the numbers between blocks unmapped. Code
     * 115, for example, finds no entry and falls back to "4_115", as does anything above 195.
     */
    private static Map<Integer, Integer> buildSessionErrors() {
        Map<Integer, Integer> m = new HashMap<>();
        m.put(0, R.string.torrentErrorNoError);
        m.put(1, R.string.torrentErrorFileCollision);
        m.put(2, R.string.torrentErrorFailedHashCheck);
        m.put(3, R.string.torrentErrorTorrentIsNoDict);
        m.put(4, R.string.torrentErrorTorrentMissingInfo);
        m.put(5, R.string.torrentErrorTorrentInfoNoDict);
        m.put(6, R.string.torrentErrorTorrentMissingPieceLength);
        m.put(7, R.string.torrentErrorTorrentMissingName);
        m.put(8, R.string.torrentErrorTorrentInvalidName);
        m.put(9, R.string.torrentErrorTorrentInvalidLength);
        m.put(10, R.string.torrentErrorTorrentFileParseFailed);
        m.put(11, R.string.torrentErrorTorrentMissingPieces);
        m.put(12, R.string.torrentErrorTorrentInvalidHashes);
        m.put(13, R.string.torrentErrorTooManyPiecesInTorrent);
        m.put(14, R.string.torrentErrorInvalidSwarmMetadata);
        m.put(15, R.string.torrentErrorInvalidBencoding);
        m.put(16, R.string.torrentErrorNoFilesInTorrent);
        m.put(17, R.string.torrentErrorInvalidEscapedString);
        m.put(18, R.string.torrentErrorSessionIsClosing);
        m.put(19, R.string.torrentErrorDuplicateTorrent);
        m.put(20, R.string.torrentErrorInvalidTorrentHandle);
        m.put(21, R.string.torrentErrorInvalidEntryType);
        m.put(22, R.string.torrentErrorMissingInfoHashInUri);
        m.put(23, R.string.torrentErrorFileTooShort);
        m.put(24, R.string.torrentErrorUnsupportedUrlProtocol);
        m.put(25, R.string.torrentErrorUrlParseError);
        m.put(26, R.string.torrentErrorPeerSentEmptyPiece);
        m.put(27, R.string.torrentErrorParseFailed);
        m.put(28, R.string.torrentErrorInvalidFileTag);
        m.put(29, R.string.torrentErrorMissingInfoHash);
        m.put(30, R.string.torrentErrorMismatchingInfoHash);
        m.put(31, R.string.torrentErrorInvalidHostname);
        m.put(32, R.string.torrentErrorInvalidPort);
        m.put(33, R.string.torrentErrorPortBlocked);
        m.put(34, R.string.torrentErrorExpectedCloseBracketInAddress);
        m.put(35, R.string.torrentErrorDestructingTorrent);
        m.put(36, R.string.torrentErrorTimedOut);
        m.put(37, R.string.torrentErrorUploadUploadConnection);
        m.put(38, R.string.torrentErrorUninterestingUploadPeer);
        m.put(39, R.string.torrentErrorInvalidInfoHash);
        m.put(40, R.string.torrentErrorTorrentPaused);
        m.put(41, R.string.torrentErrorInvalidHave);
        m.put(42, R.string.torrentErrorInvalidBitFieldSize);
        m.put(43, R.string.torrentErrorTooManyRequestsWhenChoked);
        m.put(44, R.string.torrentErrorInvalidPiece);
        m.put(45, R.string.torrentErrorNoMemory);
        m.put(46, R.string.torrentErrorTorrentAborted);
        m.put(47, R.string.torrentErrorSelfConnection);
        m.put(48, R.string.torrentErrorInvalidPieceSize);
        m.put(49, R.string.torrentErrorTimedOutNoInterest);
        m.put(50, R.string.torrentErrorTimedOutInactivity);
        m.put(51, R.string.torrentErrorTimedOutNoHandshake);
        m.put(52, R.string.torrentErrorTimedOutNoRequest);
        m.put(53, R.string.torrentErrorInvalidChoke);
        m.put(54, R.string.torrentErrorInvalidUnchoke);
        m.put(55, R.string.torrentErrorInvalidInterested);
        m.put(56, R.string.torrentErrorInvalidNotInterested);
        m.put(57, R.string.torrentErrorInvalidRequest);
        m.put(58, R.string.torrentErrorInvalidHashList);
        m.put(59, R.string.torrentErrorInvalidHashPiece);
        m.put(60, R.string.torrentErrorInvalidCancel);
        m.put(61, R.string.torrentErrorInvalidDhtPort);
        m.put(62, R.string.torrentErrorInvalidSuggest);
        m.put(63, R.string.torrentErrorInvalidHaveAll);
        m.put(64, R.string.torrentErrorInvalidHaveNone);
        m.put(65, R.string.torrentErrorInvalidReject);
        m.put(66, R.string.torrentErrorInvalidAllowFast);
        m.put(67, R.string.torrentErrorInvalidExtended);
        m.put(68, R.string.torrentErrorInvalidMessage);
        m.put(69, R.string.torrentErrorSyncHashNotFound);
        m.put(70, R.string.torrentErrorInvalidEncryptionConstant);
        m.put(71, R.string.torrentErrorNoPlaintextMode);
        m.put(72, R.string.torrentErrorNoRc4Mode);
        m.put(73, R.string.torrentErrorUnsupportedEncryptionMode);
        m.put(74, R.string.torrentErrorUnsupportedEncryptionModeSelected);
        m.put(75, R.string.torrentErrorInvalidPadSize);
        m.put(76, R.string.torrentErrorInvalidEncryptHandshake);
        m.put(77, R.string.torrentErrorNoIncomingEncrypted);
        m.put(78, R.string.torrentErrorNoIncomingRegular);
        m.put(79, R.string.torrentErrorDuplicatePeerId);
        m.put(80, R.string.torrentErrorTorrentRemoved);
        m.put(81, R.string.torrentErrorPacketTooLarge);
        m.put(82, R.string.torrentErrorReserved);
        m.put(83, R.string.torrentErrorHttpError);
        m.put(84, R.string.torrentErrorMissingLocation);
        m.put(85, R.string.torrentErrorInvalidRedirection);
        m.put(86, R.string.torrentErrorRedirecting);
        m.put(87, R.string.torrentErrorInvalidRange);
        m.put(88, R.string.torrentErrorNoContentLength);
        m.put(89, R.string.torrentErrorBannedByIpFilter);
        m.put(90, R.string.torrentErrorTooManyConnections);
        m.put(91, R.string.torrentErrorPeerBanned);
        m.put(92, R.string.torrentErrorStoppingTorrent);
        m.put(93, R.string.torrentErrorTooManyCorruptPieces);
        m.put(94, R.string.torrentErrorTorrentNotReady);
        m.put(95, R.string.torrentErrorPeerNotConstructed);
        m.put(96, R.string.torrentErrorSessionClosing);
        m.put(97, R.string.torrentErrorOptimisticDisconnect);
        m.put(98, R.string.torrentErrorTorrentFinished);
        m.put(99, R.string.torrentErrorNoRouter);
        m.put(100, R.string.torrentErrorMetadataTooLarge);
        m.put(101, R.string.torrentErrorInvalidMetadataRequest);
        m.put(102, R.string.torrentErrorInvalidMetadataSize);
        m.put(103, R.string.torrentErrorInvalidMetadataOffset);
        m.put(104, R.string.torrentErrorInvalidMetadataMessage);
        m.put(105, R.string.torrentErrorPexMessageTooLarge);
        m.put(106, R.string.torrentErrorInvalidPexMessage);
        m.put(107, R.string.torrentErrorInvalidLtTrackerMessage);
        m.put(108, R.string.torrentErrorTooFrequentPex);
        m.put(109, R.string.torrentErrorNoMetadata);
        // Codes 110 to 119 have no entry; this block runs from 120 to 124.
        m.put(120, R.string.torrentErrorUnsupportedProtocolVersion);
        m.put(121, R.string.torrentErrorNatpmpNotAuthorized);
        m.put(122, R.string.torrentErrorNetworkFailure);
        m.put(123, R.string.torrentErrorNoResources);
        m.put(124, R.string.torrentErrorUnsupportedOpcode);
        // Codes 125 to 129 have no entry; this block runs from 130 to 142.
        m.put(130, R.string.torrentErrorMissingFileSizes);
        m.put(131, R.string.torrentErrorNoFilesInResumeData);
        m.put(132, R.string.torrentErrorMissingPieces);
        m.put(133, R.string.torrentErrorMismatchingNumberOfFiles);
        m.put(134, R.string.torrentErrorMismatchingFilesSize);
        m.put(135, R.string.torrentErrorMismatchingFileTimestamp);
        m.put(136, R.string.torrentErrorNotADictionary);
        m.put(137, R.string.torrentErrorInvalidBlocksPerPiece);
        m.put(138, R.string.torrentErrorMissingSlots);
        m.put(139, R.string.torrentErrorTooManySlots);
        m.put(140, R.string.torrentErrorInvalidSlotList);
        m.put(141, R.string.torrentErrorInvalidPieceIndex);
        m.put(142, R.string.torrentErrorPiecesNeedReorder);
        m.put(150, R.string.torrentErrorHttpParseError);
        m.put(151, R.string.torrentErrorHttpMissingLocation);
        m.put(152, R.string.torrentErrorHttpFailedDecompress);
        m.put(160, R.string.torrentErrorNoI2pRouter);
        m.put(170, R.string.torrentErrorScrapeNotAvailable);
        m.put(171, R.string.torrentErrorInvalidTrackerResponse);
        m.put(172, R.string.torrentErrorInvalidPeerDict);
        m.put(173, R.string.torrentErrorTrackerFailure);
        m.put(174, R.string.torrentErrorInvalidFilesEntry);
        m.put(175, R.string.torrentErrorInvalidHashEntry);
        m.put(176, R.string.torrentErrorInvalidPeersEntry);
        m.put(177, R.string.torrentErrorInvalidTrackerResponseLength);
        m.put(178, R.string.torrentErrorInvalidTrackerTransactionId);
        m.put(179, R.string.torrentErrorInvalidTrackerAction);
        m.put(190, R.string.torrentErrorExpectedString);
        m.put(191, R.string.torrentErrorExpectedColon);
        m.put(192, R.string.torrentErrorUnexpectedEof);
        m.put(193, R.string.torrentErrorExpectedValue);
        m.put(194, R.string.torrentErrorDepthExceeded);
        m.put(195, R.string.torrentErrorItemLimitExceeded);
        return m;
    }

    /**
     * Category 5 uses keys with gaps from 402 up to 727; numbers between them, such as 717, fall
     * back to the numbered unknown text.
     */
    private static Map<Integer, Integer> buildUpnpErrors() {
        Map<Integer, Integer> m = new HashMap<>();
        m.put(0, R.string.torrentErrorNoError);
        m.put(402, R.string.torrentErrorUpnpInvalidArgument);
        m.put(501, R.string.torrentErrorUpnpActionFailed);
        m.put(714, R.string.torrentErrorUpnpValueNotInArray);
        m.put(715, R.string.torrentErrorUpnpSourceIpCannotBeWildcarded);
        m.put(716, R.string.torrentErrorUpnpExternalPortCannotBeWildcarded);
        m.put(718, R.string.torrentErrorUpnpPortMappingConflict);
        m.put(724, R.string.torrentErrorUpnpInternalPortMustMatchExternal);
        m.put(725, R.string.torrentErrorUpnpOnlyPermanentLeasesSupported);
        m.put(726, R.string.torrentErrorUpnpRemoteHostMustBeWildcard);
        m.put(727, R.string.torrentErrorUpnpExternalPortMustBeWildcard);
        return m;
    }

    /**
     * Stores the Resources only; the static table is not touched until the first lookup.
     */
    public TorrentErrorMessages(Resources resources) {
        this.resources = resources;
    }

    /**
     * Resolves in three steps: make sure the table exists, find the category's map, then find the
     * code's string id. Each miss returns a fallback string instead of throwing.
     */
    public String getErrorMessage(TorrentErrorCode error) {
        initErrorMaps();
        // An unknown category gives the plain unknown-error text without numbers, whatever the
        // code; category 42 is an example.
        if (!errorMaps.containsKey(error.getErrorCategory()))
            return resources.getString(R.string.torrentErrorUnknownError);

        // get cannot return null here, because containsKey just confirmed the category and no
        // builder returns a null map.
        Map<Integer, Integer> map = errorMaps.get(error.getErrorCategory());
        Integer id = map.get(error.getErrorCode());
        // A null id means the code has no entry in this category's map. Category 8 with code 404
        // skips this branch and returns the not-found string.
        if (id == null)
            return fallbackMessage(error);

        // The Integer id is unboxed to the int resource id that getString expects.
        return resources.getString(id);
    }
}
