/*
 * Declares the calls a client app makes into the kernel service, together with the binder glue to
 * reach it. Seven methods hand back a result directly: an int, a key exchange, a schema, an
 * integrity key, a passcode registration, a role assignment and a consent response. Every other
 * method returns an Intent. Stub binds the implementation to DESCRIPTOR in its constructor, and
 * asInterface finds it again under that key, so calls run as direct Java method calls on the
 * caller's thread, with arguments passed as the same objects.
 */
package com.sylatix.compass.base;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.sylatix.compass.model.KeyExchangeRequest;
import com.sylatix.compass.model.KeyExchangeResponse;
import com.sylatix.compass.model.batch.BatchOperationRequest;
import com.sylatix.compass.model.batchV1.BatchOperationRequestV1;
import com.sylatix.compass.model.biometrictoken.Modality;
import com.sylatix.compass.model.biometrictoken.UserBioTokenRequest;
import com.sylatix.compass.model.biometrictoken.VerificationUserBioTokenRequest;
import com.sylatix.compass.model.blacklist.BlacklistFormFactorRequest;
import com.sylatix.compass.model.card.ApplicationDataBlock;
import com.sylatix.compass.model.card.ApplicationRecord;
import com.sylatix.compass.model.card.BlacklistCardRequest;
import com.sylatix.compass.model.card.CardRequest;
import com.sylatix.compass.model.card.VerifyPasscodeRequest;
import com.sylatix.compass.model.consent.Consent;
import com.sylatix.compass.model.consent.ConsentResponse;
import com.sylatix.compass.model.cpuserprofile.GenerateCpUserProfileRequest;
import com.sylatix.compass.model.cpuserprofile.UpgradeConsumerDeviceRequest;
import com.sylatix.compass.model.passcode.RegisterBasicUserRequestV2;
import com.sylatix.compass.model.passcode.RegisterWithPassCodeResponse;
import com.sylatix.compass.model.programspace.DataSchemaRequest;
import com.sylatix.compass.model.programspace.DataSchemaResponse;
import com.sylatix.compass.model.programspace.WriteProgramSpaceDataRequest;
import com.sylatix.compass.model.sva.EVoucherSVA;
import com.sylatix.compass.model.sva.FinancialSVA;
import com.sylatix.compass.model.sva.SVADataIntegrityKeyRequest;
import com.sylatix.compass.model.sva.SVADataIntegrityKeyResponse;
import com.sylatix.compass.model.sva.SVAOperation;
import com.sylatix.compass.model.userregistration.RegisterUserRequest;
import com.sylatix.compass.model.userrole.RoleAssignmentRequest;
import com.sylatix.compass.model.userrole.RoleAssignmentResponse;

import java.util.List;

/**
 * The kernel's service interface, in the shape the AIDL tool gives one. The kernel app implements
 * {@link Stub}; the client gets it from the binder with {@link Stub#asInterface}. In-process (a
 * local binder) no proxy is needed.
 */
public interface KernelServiceInterface extends IInterface {

    /**
     * Returns an int whose meaning is set by the implementation; nothing here defines its codes.
     */
    int validateReliantApp(String packageName, String reliantId, String clientVersionCode);

    KeyExchangeResponse exchangeKey(KeyExchangeRequest request);

    /**
     * Takes the whole request as one JSON string, so its shape is checked only by the
     * implementation.
     */
    Intent executeKernelUnifiedApi(String unifiedRequestJson);

    /**
     * The modalities list is handed over as the same object, so a later change by the caller is
     * visible to any implementation that kept it.
     */
    Intent getAddBiometricsActivityIntent(CardRequest cardRequest, String consentId, List<Modality> modalities);

    Intent getBatchOperationActivityIntent(BatchOperationRequest request);

    /**
     * A separate V1 request type, so both batch forms must be implemented.
     */
    Intent getBatchOperationActivityIntentV1(BatchOperationRequestV1 request);

    Intent getBioTokenActivityIntent(UserBioTokenRequest request);

    Intent getBioTokenJWTActivityIntent(String jwt, String reliantAppGuid);

    Intent getBlacklistFormFactorActivityIntent(BlacklistFormFactorRequest request);

    Intent getBlockCardActivityIntent(BlacklistCardRequest request);

    Intent getConsumerDeviceNumberActivityIntent(CardRequest cardRequest);

    Intent getCreateSVAEVoucherActivityIntent(CardRequest cardRequest, EVoucherSVA sva);

    Intent getCreateSVAFinancialActivityIntent(CardRequest cardRequest, FinancialSVA sva);

    /**
     * Returns the schema directly, so the caller waits until the implementation finishes.
     */
    DataSchemaResponse getDataSchema(DataSchemaRequest request);

    Intent getGenerateCpUserProfileActivityIntent(GenerateCpUserProfileRequest request);

    Intent getReadApplicationDataBlockActivityIntent(CardRequest cardRequest, boolean isShared);

    /**
     * indexes passes across unchanged in-process; an empty array goes through as is, with no check
     * here.
     */
    Intent getReadApplicationDataRecordsActivityIntent(CardRequest cardRequest, int[] indexes);

    Intent getReadProgramSpaceActivityIntent(CardRequest cardRequest);

    Intent getReadSVAActivityIntent(CardRequest cardRequest, String svaUnit);

    Intent getReadSVAListActivityIntent(CardRequest cardRequest);

    Intent getReadSharedApplicationDataBlockActivityIntent(CardRequest cardRequest);

    Intent getReadSharedApplicationDataRecordsActivityIntent(CardRequest cardRequest, int[] indexes);

    Intent registerBasicUserV2(CardRequest cardRequest, RegisterBasicUserRequestV2 request);

    Intent getRegisterUserActivityIntent(RegisterUserRequest request);

    Intent getRegisterUserForBioTokenActivityIntentV2(String jwt, String reliantAppGuid);

    /**
     * OperationMode is not imported, so it resolves from this same package.
     */
    Intent getRegisterUserForBioTokenActivityIntentWithOperationMode(String jwt, String reliantAppGuid, OperationMode operationMode);

    Intent getRegistrationDataActivityIntent(CardRequest cardRequest);

    SVADataIntegrityKeyResponse getSVADataIntegrityKey(SVADataIntegrityKeyRequest request);

    Intent getSVAOperationActivityIntent(CardRequest cardRequest, SVAOperation operation);

    Intent getUpdateCardProfileActivityIntent(CardRequest cardRequest);

    Intent getUpgradeConsumerDeviceActivityIntent(UpgradeConsumerDeviceRequest request);

    Intent getUserIdentificationActivityIntent(String jwt, String reliantAppGuid);

    Intent getUserVerificationActivityIntent(String jwt, String reliantAppGuid);

    Intent getVerifyBioTokenActivityIntent(VerificationUserBioTokenRequest request);

    Intent getVerifyBioTokenJWTActivityIntent(String jwt, String reliantAppGuid);

    Intent getPasscodeVerificationActivityIntent(VerifyPasscodeRequest request);

    Intent accessCardModule(CardRequest cardRequest);

    Intent getWriteAppDataBlockActivityIntent(CardRequest cardRequest, ApplicationDataBlock block);

    /**
     * The records list is passed in-process as the same object, not a copy.
     */
    Intent getWriteApplicationDataRecordsActivityIntent(CardRequest cardRequest, List<ApplicationRecord> records);

    Intent getWriteProgramSpaceActivityIntent(CardRequest cardRequest, WriteProgramSpaceDataRequest request);

    Intent getWriteSharedAppDataBlockActivityIntent(CardRequest cardRequest, ApplicationDataBlock block);

    Intent getWriteSharedApplicationDataRecordsActivityIntent(CardRequest cardRequest, List<ApplicationRecord> records);

    /**
     * Only a program GUID string goes in, and the response comes back directly.
     */
    RegisterWithPassCodeResponse registerUserWithPasscode(String programGuid);

    RoleAssignmentResponse roleAssignment(RoleAssignmentRequest request);

    /**
     * Takes the Consent object and returns the response directly rather than an Intent.
     */
    ConsentResponse saveBiometricConsent(Consent consent);

    /** The kernel's side: a local binder carrying the implementation. */
    abstract class Stub extends Binder implements KernelServiceInterface {
        /**
         * Must be the same string on both sides, because asInterface finds the implementation only
         * under this exact key.
         */
        public static final String DESCRIPTOR = "com.sylatix.compass.base.KernelServiceInterface";

        /**
         * attachInterface registers this object under DESCRIPTOR, which is what makes
         * queryLocalInterface return it later.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. Otherwise only a local object implementing this interface is
         * returned. A binder with no local interface, such as one from another process, also
         * yields null, so callers must check the result.
         */
        public static KernelServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof KernelServiceInterface ? (KernelServiceInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            // Stub is itself the Binder, so it returns itself.
            return this;
        }
    }
}
