/*
 * Packs many unrelated callback roles into one class: a Kotlin-style type checker (subtyping, type
 * equality and the supertype search), an HTTP request runner over HttpURLConnection, a descriptor
 * visitor that builds reflection objects, a copy builder that only null-checks its arguments, menu
 * and hover callbacks, byte-rope balancing, digest and signature helpers, and media browser result
 * delivery. All of them share a single pair of fields: an int kind and an untyped target. Each
 * method casts target to the type its role needs. A holder must therefore be built, by kind or by
 * a typed constructor, with the target the caller will use; a wrong pairing fails with a
 * ClassCastException.
 */
package app.network;

import android.media.browse.MediaBrowser;
import android.os.Handler;
import android.os.Parcel;
import android.os.SystemClock;
import android.service.media.MediaBrowserService;
import android.view.MenuItem;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.q1_2;
import androidx.appcompat.widget.v2_2;

import annotations.Annotations;

import asn1.AlgorithmIdentifier;

import builtins.BuiltInTypes;

import bytes.ByteSequence;
import bytes.RopeSequence;

import callbacks.ValueListener;

import capture.CapturedTypeHelper;

import checker.SubtypePathNode;
import checker.TypeChecker;
import checker.TypeCheckingCallbacks;
import checker.TypeDebug;

import collections.CollectionSizes;

import common.DeliveryTask;
import common.PostDeliveryAction;
import common.TextHelper;
import common.TypedHolder;

import crypto.DigestProvider;

import descriptors.ClassDescriptor;
import descriptors.ClassifierDescriptor;
import descriptors.ConstructorDescriptor;
import descriptors.CopyBuilder;
import descriptors.DeclarationDescriptor;
import descriptors.DescriptorVisitor;
import descriptors.FunctionDescriptor;
import descriptors.ModuleDescriptor;
import descriptors.PackageFragmentDescriptor;
import descriptors.PackageViewDescriptor;
import descriptors.ReceiverParameterDescriptor;
import descriptors.TypeParameterDescriptor;
import descriptors.Visibility;

import app.error.CodedRuntimeException;

import errortypes.ErrorFunctionDescriptor;

import functions.MapFunction;

import graph.Neighbors;

import holders.ValueHolder;

import impl.PropertyDescriptorImpl;
import impl.PropertyGetterDescriptorImpl;
import impl.PropertySetterDescriptorImpl;
import impl.ValueParameterDescriptorImpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import loading.ScopeProvider;

import menu.CascadingPopup;
import menu.CascadingPopupInfo;
import menu.MenuBuilderCallback;
import menu.MenuItemModel;
import menu.MenuModel;
import menu.MenuPresenterCallback;
import menu.SubMenuModel;

import metadata.TypeMessage;
import metadata.TypeMessageBuilder;
import metadata.TypeTableMessage;

import names.Name;

import observables.ZipSource;

import operators.RuntimeSignatureException;
import operators.SetupException;

import reflection.DeclarationContainer;
import reflection.FunctionImpl;
import reflection.MutableProperty0;
import reflection.MutableProperty1;
import reflection.MutableProperty2;
import reflection.Property0;
import reflection.Property1;
import reflection.Property2;
import reflection.ReflectionError;

import resolve.DescriptorHelper;

import scopes.MemberScope;

import scripts.ScriptDescriptor;

import session.SessionHandler;

import types.ConstructorSubstitution;
import types.KotlinType;
import types.SubtypingRepresentatives;
import types.TypeChecks;
import types.TypeConstructor;
import types.TypeProjection;
import types.TypeSubstitution;
import types.TypeSubstitutor;
import types.TypeUtils;
import types.UnwrappedType;
import types.Variance;

import util.SharedUtils;

import validation.ObjectChecks;

/**
 * Every interface method reads its collaborator from target, so one instance answers correctly
 * only for the role its target was built for.
 */
public class DispatchHolder implements MenuPresenterCallback, MenuBuilderCallback, androidx.appcompat.widget.q_2,
		TypeChecker, CopyBuilder, MapFunction, DescriptorVisitor, ValueListener, q1_2, Neighbors {
	/**
	 * Picks the container that the int-only constructor creates and switches isSameType between
	 * delegating (11) and checking the types itself (any other value).
	 */
	public int kind;
	/**
	 * Holds the collaborator that the methods cast: a Stack for balance, a List for getTypeAt, a
	 * HandlerExecutor for deliverResponse, and so on.
	 */
	public Object target;
	
	/**
	 * Stores both values as given without checking that the object suits the kind.
	 */
	public DispatchHolder(int kind, Object obj) {
		this.kind = kind;
		target = obj;
	}
	
	/**
	 * Uses kind 22 and keeps the type table's entries as target for getTypeAt. When bit 1 of
	 * bitField is set, every entry at or after firstNullable is rebuilt with the nullable flag.
	 * With four types and firstNullable 2, entries 0 and 1 are kept and entries 2 and 3 are copied
	 * as nullable. When the bit is clear, the original iterable is stored, and getTypeAt then
	 * works only if that iterable is a List.
	 */
	public DispatchHolder(TypeTableMessage typeTable) {
		kind = 22;
		Iterable types = typeTable.types;
		if ((typeTable.bitField & 1) == 1) {
			int firstNullable = typeTable.firstNullable;
			ArrayList list = new ArrayList<>(CollectionSizes.sizeOrDefault(types));
			int index = 0;
			for (Object item : types) {
				TypeMessage type = (TypeMessage) item;
				// types from the first nullable index on are rebuilt as nullable
				if (index >= firstNullable) {
					TypeMessageBuilder builder = TypeMessage.newBuilder(type);
					// Sets bit 2 so the copy records that its nullable field is present, not only
					// that it has a value.
					builder.bitField |= 2;
					builder.nullable = true;
					type = builder.buildPartial();
					// buildPartial does not check required fields, so the copy is checked here and
					// an incomplete one is rejected with code 8.
					if (!type.isInitialized()) {
						throw new CodedRuntimeException(8);
					}
				}
				list.add(type);
				index++;
			}
			types = list;
		}
		target = types;
	}
	
	/**
	 * Kind 0 wraps the handler so that deliverResponse can hand delivery tasks to it.
	 */
	public DispatchHolder(Handler handler) {
		kind = 0;
		target = new HandlerExecutor(0, handler);
	}
	
	/**
	 * Each kind gets its own container. Kinds 15 and 20 leave target null, 24 gets a HashSet, 27 a
	 * queue bounded to 25 entries, 29 the Stack that balance needs, and every other kind a
	 * LinkedHashMap that keeps insertion order.
	 */
	public DispatchHolder(int kind) {
		this.kind = kind;
		switch(kind) {
			case 15:
				target = null;
				break;
			case 20:
				break;
			case 24:
				target = new HashSet();
				break;
			case 27:
				target = new LinkedBlockingQueue<>(25);
				break;
			case 29:
				target = new Stack();
				break;
			default:
				target = new LinkedHashMap();
				break;
		}
	}
	
	/**
	 * Always throws, so the return statements after its calls only satisfy the compiler. The index
	 * picks the parameter and the method named in the message. For example, 4 gives "parameter 'a'
	 * of ...equalTypes" and 3 gives "'supertype' of ...isSubtypeOf"; 0 and any unlisted index give
	 * 'equalityAxioms' of withAxioms.
	 */
	public static void throwArgumentNotNull(int index) {
		String p0;
		String p1 = "kotlin/reflect/jvm/internal/impl/types/checker/KotlinTypeCheckerImpl";
		String p2;
		switch (index) {
		default: p0 = "equalityAxioms"; break;
		case 1: p0 = "procedure"; break;
		case 2: p0 = "subtype"; break;
		case 3: p0 = "supertype"; break;
		case 4: p0 = "a"; break;
		case 5: p0 = "b"; break;
		}
		switch (index) {
		case 1: p2 = "<init>"; break;
		case 2: case 3: p2 = "isSubtypeOf"; break;
		case 4: case 5: p2 = "equalTypes"; break;
		default: p2 = "withAxioms";
		}
		throw new IllegalArgumentException(String.format(
				"Argument for @NotNull parameter '%s' of %s.%s must not be null", p0, p1, p2));
	}
	
	public static void throwNotNullTypeError(int index) {
		String format = index != 7 && index != 10
				? "Argument for @NotNull parameter '%s' of %s.%s must not be null"
				: "@NotNull method %s.%s must not return null";
		Object[] args = new Object[index != 7 && index != 10 ? 3 : 2];
		switch (index) {
		default: args[0] = "subtype"; break;
		case 1: case 3: case 16: case 18: args[0] = "supertype"; break;
		case 4: args[0] = "typeCheckingProcedureCallbacks"; break;
		case 5: case 8: case 21: args[0] = "parameter"; break;
		case 6: case 9: args[0] = "argument"; break;
		case 7: case 10: args[0] = "kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckingProcedure"; break;
		case 11: args[0] = "type1"; break;
		case 12: args[0] = "type2"; break;
		case 13: args[0] = "typeParameter"; break;
		case 14: args[0] = "typeArgument"; break;
		case 19: args[0] = "subtypeArgumentProjection"; break;
		case 20: args[0] = "supertypeArgumentProjection"; break;
		}
		switch (index) {
		case 7: args[1] = "getOutType"; break;
		case 10: args[1] = "getInType"; break;
		default: args[1] = "kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckingProcedure";
		}
		switch (index) {
		case 5: case 6: args[2] = "getOutType"; break;
		// These two indexes use a two-element array, so writing args[2] would go out of bounds.
		case 7: case 10: break;
		case 8: case 9: args[2] = "getInType"; break;
		case 11: case 12: args[2] = "equalTypes"; break;
		case 13: case 14: args[2] = "getEffectiveProjectionKind"; break;
		case 15: case 16: args[2] = "isSubtypeOf"; break;
		case 17: case 18: args[2] = "checkSubtypeForTheSameConstructor"; break;
		case 19: case 20: case 21: args[2] = "capture"; break;
		default: args[2] = "findCorrespondingSupertype";
		}
		String message = String.format(format, args);
		RuntimeException error;
		if (index != 7 && index != 10) {
			error = new IllegalArgumentException(message);
		} else {
			error = new IllegalStateException(message);
		}
		throw error;
	}
	
	public static void throwNotNullMemberError(int index) {
		String format;
		switch(index) {
			default:
				format = "Argument for @NotNull parameter '%s' of %s.%s must not be null"; break;
			case 1: case 3: case 5: case 7: case 8: case 10:
			case 12: case 14: case 16: case 18: case 20: case 21:
			case 22: case 23: case 24: case 25: case 26: case 27:
			case 28: case 30:
				format = "@NotNull method %s.%s must not return null"; break;
		}
		Object[] args;
		switch(index) {
			case 1: case 3: case 5: case 7: case 8: case 10:
			case 12: case 14: case 16: case 18: case 20: case 21:
			case 22: case 23: case 24: case 25: case 26: case 27:
			case 28: case 30:
				args = new Object[2];
				break;
			default:
				args = new Object[3];
				break;
		}
		switch(index) {
			case 2: args[0] = "modality"; break;
			case 4: args[0] = "visibility"; break;
			case 6: args[0] = "kind"; break;
			case 9: args[0] = "name"; break;
			case 11: case 17: args[0] = "parameters"; break;
			case 13: args[0] = "substitution"; break;
			case 15: args[0] = "userDataKey"; break;
			case 19: args[0] = "type"; break;
			case 29: args[0] = "additionalAnnotations"; break;
			case 1: case 3: case 5: case 7: case 8: case 10:
			case 12: case 14: case 16: case 18: case 20: case 21:
			case 22: case 23: case 24: case 25: case 26: case 27:
			case 28: case 30:
				args[0] = "kotlin/reflect/jvm/internal/impl/types/error/ErrorSimpleFunctionDescriptorImpl$1"; break;
			default: args[0] = "owner"; break;
		}
		switch(index) {
			case 1: args[1] = "setOwner"; break;
			case 3: args[1] = "setModality"; break;
			case 5: args[1] = "setVisibility"; break;
			case 7: args[1] = "setKind"; break;
			case 8: args[1] = "setCopyOverrides"; break;
			case 10: args[1] = "setName"; break;
			case 12: args[1] = "setValueParameters"; break;
			case 14: args[1] = "setSubstitution"; break;
			case 16: args[1] = "putUserData"; break;
			case 18: args[1] = "setTypeParameters"; break;
			case 20: args[1] = "setReturnType"; break;
			case 21: args[1] = "setExtensionReceiverParameter"; break;
			case 22: args[1] = "setDispatchReceiverParameter"; break;
			case 23: args[1] = "setOriginal"; break;
			case 24: args[1] = "setSignatureChange"; break;
			case 25: args[1] = "setPreserveSourceElement"; break;
			case 26: args[1] = "setDropOriginalInContainingParts"; break;
			case 27: args[1] = "setHiddenToOvercomeSignatureClash"; break;
			case 28: args[1] = "setHiddenForResolutionEverywhereBesideSupercalls"; break;
			case 30: args[1] = "setAdditionalAnnotations"; break;
			default:
				args[1] = "kotlin/reflect/jvm/internal/impl/types/error/ErrorSimpleFunctionDescriptorImpl$1";
				break;
		}
		switch(index) {
			case 1: case 3: case 5: case 7: case 8: case 10:
			case 12: case 14: case 16: case 18: case 20: case 21:
			case 22: case 23: case 24: case 25: case 26: case 27:
			// The return-null messages have only two arguments, so there is no third slot to fill.
			case 28: case 30:
				break;
			case 2: args[2] = "setModality"; break;
			case 4: args[2] = "setVisibility"; break;
			case 6: args[2] = "setKind"; break;
			case 9: args[2] = "setName"; break;
			case 11: args[2] = "setValueParameters"; break;
			case 13: args[2] = "setSubstitution"; break;
			case 15: args[2] = "putUserData"; break;
			case 17: args[2] = "setTypeParameters"; break;
			case 19: args[2] = "setReturnType"; break;
			case 29: args[2] = "setAdditionalAnnotations"; break;
			default: args[2] = "setOwner"; break;
		}
		String formatted = String.format(format, args);
		RuntimeException error;
		switch(index) {
			case 1: case 3: case 5: case 7: case 8: case 10:
			case 12: case 14: case 16: case 18: case 20: case 21:
			case 22: case 23: case 24: case 25: case 26: case 27:
			case 28: case 30:
				error = new IllegalStateException(formatted);
				break;
			default:
				error = new IllegalArgumentException(formatted);
				break;
		}
		throw error;
	}
	
	/**
	 * Turns on output, which HttpURLConnection needs before getOutputStream. The request's own
	 * content type is added only when the caller's headers did not already set one. It must run
	 * before the response code is read, because the body has to be written before the response.
	 */
	public static void writeRequestBody(HttpURLConnection httpURLConnection, Request request, byte[] body) throws IOException {
		httpURLConnection.setDoOutput(true);
		if (!httpURLConnection.getRequestProperties().containsKey("Content-Type")) {
			httpURLConnection.setRequestProperty("Content-Type", request.getBodyContentType());
		}
		DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
		dataOutputStream.write(body);
		dataOutputStream.close();
	}
	
	/**
	 * Flattens the connection's header multimap into one Header per value. For example, a key with
	 * two values gives two Header entries with the same name. Entries with a null key are skipped;
	 * HttpURLConnection uses that key for the status line. The initial capacity counts keys, not
	 * values, so it is only a hint.
	 */
	public static ArrayList toHeaderList(Map map) {
		ArrayList headerArrayList = new ArrayList<>(map.size());
		for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
			if (entry.getKey() != null) {
				for (String str : (List<String>) entry.getValue()) {
					headerArrayList.add(new Header((String) entry.getKey(), str));
				}
			}
		}
		return headerArrayList;
	}
	
	/**
	 * Searches breadth-first from subtype through its supertypes for a type whose constructor the
	 * callbacks accept as equal to supertype's. Each node keeps a link to the node it was reached
	 * from. Because the search is breadth-first, the shortest path is found first. Returns null
	 * when the queue empties without a match.
	 */
	public static UnwrappedType findCorrespondingSupertype(KotlinType subtype, KotlinType supertype, TypeCheckingCallbacks typeCheckingProcedureCallbacks) {
		if (subtype == null) {
			throwNotNullTypeError(2);
			return null;
		} else if (supertype == null) {
			throwNotNullTypeError(3);
			return null;
		} else if (typeCheckingProcedureCallbacks == null) {
			throwNotNullTypeError(4);
			return null;
		}
		ArrayDeque<SubtypePathNode> dequa = new ArrayDeque<>();
		dequa.add(new SubtypePathNode(subtype, null));
		TypeConstructor supertypeConstructor = supertype.getConstructor();
		while (!dequa.isEmpty()) {
			SubtypePathNode poll = dequa.poll();
			KotlinType type = poll.type;
			TypeConstructor subtypeConstructor = type.getConstructor();
			if (typeCheckingProcedureCallbacks.assertEqualTypeConstructors(subtypeConstructor, supertypeConstructor)) {
				// The result is nullable if the match or any type on the path back to subtype is
				// marked nullable.
				boolean supertypeOrSelfNullable = type.isMarkedNullable();
				// substitute the found type back along the path towards the original subtype
				for (SubtypePathNode subtypeDescriptor = poll.previous; subtypeDescriptor != null; subtypeDescriptor = subtypeDescriptor.previous) {
					KotlinType nextType = subtypeDescriptor.type;
					List<TypeProjection> arguments = nextType.getArguments();
					boolean hasNonInvariantProjection = false;
					for (TypeProjection argument : arguments) {
						if (argument.getProjectionKind() != Variance.INVARIANT) {
							hasNonInvariantProjection = true;
							break;
						}
					}
					// When an ancestor has an in or out projection, a plain substitution could
					// leave projected arguments in place. The capturing substitution is used
					// instead, and its upper approximation is kept.
					if (hasNonInvariantProjection) {
						TypeSubstitution typeSubstitution = CapturedTypeHelper.wrapWithCapturingSubstitution(
								ConstructorSubstitution.factory.create(nextType.getConstructor(), nextType.getArguments()));
						type = (KotlinType) SharedUtils.approximateCapturedTypes(new TypeSubstitutor(typeSubstitution).substitute(type)).upper;
					} else {
						TypeSubstitution typeSubstitution2 = ConstructorSubstitution.factory.create(nextType.getConstructor(), nextType.getArguments());
						type = new TypeSubstitutor(typeSubstitution2).substitute(type);
					}
					supertypeOrSelfNullable = supertypeOrSelfNullable || nextType.isMarkedNullable();
				}
				TypeConstructor final_supertypeConstructor = type.getConstructor();
				// Substitution must keep the constructor. If it changed, the path or the
				// substitution is inconsistent, and an AssertionError describes both constructors.
				if (typeCheckingProcedureCallbacks.assertEqualTypeConstructors(final_supertypeConstructor, supertypeConstructor)) {
					return TypeUtils.makeNullableAsSpecified(type, supertypeOrSelfNullable);
				} else {
					StringBuilder s = new StringBuilder();
					s.append("Type constructors should be equals!\n");
					s.append("substitutedSuperType: ");
					s.append(TypeDebug.describe(final_supertypeConstructor));
					s.append(", \n\n");
					s.append("supertype: ");
					s.append(TypeDebug.describe(supertypeConstructor));
					s.append(" \n");
					s.append(typeCheckingProcedureCallbacks.assertEqualTypeConstructors(final_supertypeConstructor, supertypeConstructor));
					throw new AssertionError(s);
				}
			}
			// Queues every direct supertype with this node as its predecessor, so a later match
			// can rebuild its path.
			for (KotlinType supertype2 : (Collection<KotlinType>) subtypeConstructor.getSupertypes()) {
				dequa.add(new SubtypePathNode(supertype2, poll));
			}
		}
		return null;
	}
	
	/**
	 * Combines the parameter's declared variance with the argument's projection into an int kind.
	 * An invariant projection swaps the two, so the declared variance decides. An in/out clash in
	 * either order gives 4. Otherwise the variance's ordinal maps 0 to 3, 1 to 1 and 2 to 2. For
	 * example, an in parameter with an out projection returns 4, while an in parameter with an
	 * invariant projection swaps and is classified by IN_VARIANCE's ordinal.
	 */
	public static int getEnrichedProjectionKind(TypeProjection typeProjection, TypeParameterDescriptor typeParameter) {
		if (typeParameter != null) {
			Variance parameterVariance = typeParameter.getVariance();
			Variance projectionVariance = typeProjection.getProjectionKind();
			if (projectionVariance == Variance.INVARIANT) {
				Variance swapped = parameterVariance;
				parameterVariance = projectionVariance;
				projectionVariance = swapped;
			}
			// 4 marks an in/out conflict; otherwise the kind follows the variance's ordinal
			if (parameterVariance == Variance.IN_VARIANCE && projectionVariance == Variance.OUT_VARIANCE) {
				return 4;
			} else if (parameterVariance == Variance.OUT_VARIANCE && projectionVariance == Variance.IN_VARIANCE) {
				return 4;
			}
			if (projectionVariance == null) throw new IllegalArgumentException(
					"Argument for @NotNull parameter 'variance' of kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckingProcedure$EnrichedProjectionKind.fromVariance must not be null");
			switch (projectionVariance.ordinal()) {
				case 0: return 3;
				case 1: return 1;
				case 2: return 2;
				default: throw new IllegalStateException("Unknown variance");
			}
		} else {
			throwNotNullTypeError(13);
			return 3;
		}
	}
	
	/**
	 * Gives the lower bound an argument accepts when written to. If either the projection or the
	 * parameter is out, nothing can be written, so the built-ins' Nothing type stands in;
	 * otherwise it is the argument's own type.
	 */
	public static KotlinType getInType(TypeProjection typeArgument, TypeParameterDescriptor typeParameter) {
		boolean used_outMode = typeArgument.getProjectionKind() == Variance.OUT_VARIANCE || typeParameter.getVariance() == Variance.OUT_VARIANCE;
		KotlinType inType;
		if (used_outMode) {
			inType = DescriptorHelper.getBuiltIns(typeParameter).getNothingType();
		} else {
			inType = typeArgument.getType();
		}
		if (inType == null) {
			throwNotNullTypeError(10);
			return null;
		}
		return inType;
	}
	
	/**
	 * Gives the upper bound an argument yields when read. If either the projection or the
	 * parameter is in, reads are only known to be nullable Any; otherwise it is the argument's own
	 * type.
	 */
	public static KotlinType getOutType(TypeProjection argument, TypeParameterDescriptor parameter) {
		boolean used_inMode = argument.getProjectionKind() == Variance.IN_VARIANCE || parameter.getVariance() == Variance.IN_VARIANCE;
		KotlinType out;
		if (used_inMode) {
			out = DescriptorHelper.getBuiltIns(parameter).getNullableAnyType();
		} else {
			out = argument.getType();
		}
		if (out == null) {
			throwNotNullTypeError(7);
			return null;
		}
		return out;
	}
	
	/**
	 * Maps the request's int method code to an HTTP verb. Codes 1, 2 and 7 also write the body
	 * when getBody returns one. Code -1 switches to POST only when getPostBody is non-null;
	 * otherwise the connection keeps its default method. Any unlisted code throws
	 * IllegalStateException.
	 */
	public static void applyRequestMethod(HttpURLConnection httpURLConnection, Request request) throws RequestException, IOException {
		switch (request.getMethod()) {
			case -1:
				byte[] postBody = request.getPostBody();
				if (postBody != null) {
					httpURLConnection.setRequestMethod("POST");
					writeRequestBody(httpURLConnection, request, postBody);
					return;
				}
				return;
			case 0:
				httpURLConnection.setRequestMethod("GET");
				return;
			case 1:
				httpURLConnection.setRequestMethod("POST");
				byte[] body = request.getBody();
				if (body != null) {
					writeRequestBody(httpURLConnection, request, body);
					return;
				}
				return;
			case 2:
				httpURLConnection.setRequestMethod("PUT");
				byte[] body2 = request.getBody();
				if (body2 != null) {
					writeRequestBody(httpURLConnection, request, body2);
					return;
				}
				return;
			case 3:
				httpURLConnection.setRequestMethod("DELETE");
				return;
			case 4:
				httpURLConnection.setRequestMethod("HEAD");
				return;
			case 5:
				httpURLConnection.setRequestMethod("OPTIONS");
				return;
			case 6:
				httpURLConnection.setRequestMethod("TRACE");
				return;
			case 7:
				httpURLConnection.setRequestMethod("PATCH");
				byte[] body3 = request.getBody();
				if (body3 != null) {
					writeRequestBody(httpURLConnection, request, body3);
					return;
				}
				return;
			default:
				throw new IllegalStateException("Unknown method type.");
		}
	}
	
	/**
	 * Picks the reflection wrapper by counting receivers, 0 to 2, and by whether the property is
	 * var. For example, a val with both a dispatch and an extension receiver gets Property2, and a
	 * top-level var gets MutableProperty0.
	 */
	@Override
	public Object visitProperty(PropertyDescriptorImpl descriptor, Object data) {
		DeclarationContainer container = (DeclarationContainer) this.target;
		int receiverCount = (descriptor.dispatchReceiverParameter != null ? 1 : 0)
				+ (descriptor.extensionReceiverParameter != null ? 1 : 0);
		if (descriptor.isVar) {
			if (receiverCount == 0) {
				return new MutableProperty0(container, descriptor);
			}
			if (receiverCount == 1) {
				return new MutableProperty1(container, descriptor);
			}
			if (receiverCount == 2) {
				return new MutableProperty2(container, descriptor);
			}
		} else {
			if (receiverCount == 0) {
				return new Property0(container, descriptor);
			}
			if (receiverCount == 1) {
				return new Property1(container, descriptor);
			}
			if (receiverCount == 2) {
				return new Property2(container, descriptor);
			}
		}
		throw new ReflectionError("Unsupported property: " + descriptor, 0);
	}
	
	/**
	 * Getters and setters are handled as functions, so they become FunctionImpl objects, not
	 * property objects.
	 */
	@Override
	public Object visitPropertyGetter(PropertyGetterDescriptorImpl getter, Object data) {
		return this.visitFunction(getter, data);
	}
	
	/**
	 * This and the other no-argument setters record nothing. The builder only hands back itself,
	 * so calls can be chained before build.
	 */
	@Override
	public CopyBuilder setSignatureChange() {
		return this;
	}
	
	/**
	 * Forwards the change only when target's field v holds a callback; otherwise it is dropped.
	 */
	@Override
	public void onMenuModeChange(MenuModel menuBuilder) {
		MenuBuilderCallback me = ((ActionMenuView) target).v;
		if (me != null) me.onMenuModeChange(menuBuilder);
	}
	
	/**
	 * Only null is rejected, through index 4; the visibility itself is not stored.
	 */
	@Override
	public CopyBuilder setVisibility(Visibility visibility) {
		if (visibility == null) throwNotNullMemberError(4);
		return this;
	}
	
	/**
	 * A constructor reaching this visitor is treated as an error instead of being skipped.
	 */
	@Override
	public Object visitConstructor(ConstructorDescriptor descriptor, Object data) {
		throw new IllegalStateException("No constructors should appear in this scope: " + descriptor);
	}
	
	/**
	 * Package fragments, like the other null-returning visits below, produce no reflection object.
	 */
	@Override
	public Object visitPackageFragment(PackageFragmentDescriptor descriptor, Object data) {
		return null;
	}
	
	@Override
	public CopyBuilder setPreserveSourceElement() {
		return this;
	}
	
	@Override
	public Object visitTypeParameter(TypeParameterDescriptor descriptor, Object data) {
		return null;
	}
	
	@Override
	public Object visitReceiverParameter(ReceiverParameterDescriptor descriptor, Object data) {
		return null;
	}
	
	/**
	 * Null arguments are reported through indexes 19 to 21. Past that, it acts only when the
	 * parameter is invariant, the super argument is invariant and the sub argument's projection
	 * differs. Then the super argument's type must be non-null, or TypeCheckingCallbacks reports
	 * code 8. For example, an invariant parameter with sub `out T` and super `T` reaches that
	 * check.
	 */
	public void checkInvariantArguments(TypeProjection subArgument, TypeProjection superArgument, TypeParameterDescriptor parameter) {
		if (subArgument == null) {
			throwNotNullTypeError(19);
			return;
		} else if (superArgument == null) {
			throwNotNullTypeError(20);
			return;
		} else if (parameter == null) {
			throwNotNullTypeError(21);
			return;
		}
		Variance parameterVariance = parameter.getVariance();
		if (parameterVariance != Variance.INVARIANT) return;
		Variance subVariance = subArgument.getProjectionKind();
		Variance superVariance = superArgument.getProjectionKind();
		if (subVariance == superVariance || superVariance != Variance.INVARIANT) return;
		KotlinType superArgumentInnerType = superArgument.getType();
		if (superArgumentInnerType == null) {
			TypeCheckingCallbacks.throwNullArgument(8);
		}
	}
	
	/**
	 * Posts message code 3 through the handler reached from target first. Then, unless
	 * SharedUtils.isConfirmingCredential returns true, it runs a task that carries the error code
	 * and string on the executor reached from target.
	 */
	public void onAuthError(int errorCode, CharSequence errString) {
		androidx.biometric.l_2 biometricPrompt = (androidx.biometric.l_2) target;
		((Handler) biometricPrompt.U.b).obtainMessage(3).sendToTarget();
		if (!SharedUtils.isConfirmingCredential()) {
			biometricPrompt.V.execute(new androidx.biometric.k_2(this, errorCode, errString, 0));
		}
	}
	
	// Pushes the pieces of a byte sequence onto the stack, merging ropes by depth.
	public void balance(ByteSequence byteString) {
		// A balanced piece is placed by depth. The binary search maps a miss to the largest entry
		// not above length: a return of -4 means insertion point 3, so index = -(-4+1)-1 = 2.
		// length then becomes the next threshold, minLengthByDepth[index+1].
		if (byteString.isBalanced()) {
			int length = byteString.size();
			int index = Arrays.binarySearch(RopeSequence.minLengthByDepth, length);
			if (index < 0) index = -(index + 1) - 1;
			length = RopeSequence.minLengthByDepth[index + 1];
			Stack<ByteSequence> stack = (Stack<ByteSequence>) target;
			// The stack top is shorter than the next threshold, so the new piece is too big to
			// stack separately. Short pieces are merged first so that left-to-right order is kept.
			if (!stack.isEmpty() && stack.peek().size() < length) {
				final int minLength = RopeSequence.minLengthByDepth[index];
				ByteSequence sum = stack.pop();
				while (!stack.isEmpty() && stack.peek().size() < minLength) {
					// The popped piece was pushed earlier, so it goes on the left to keep the
					// bytes in order.
					sum = new RopeSequence(stack.pop(), sum);
				}
				RopeSequence rope = new RopeSequence(sum, byteString);
				// After merging, the rope keeps absorbing stack entries shorter than the threshold
				// one depth above its own length, so stack sizes stay increasing from top to
				// bottom.
				while (!stack.isEmpty()) {
					int index2 = Arrays.binarySearch(RopeSequence.minLengthByDepth, rope.totalLength);
					if (index2 < 0) index2 = -(index2 + 1) - 1;
					index2 += 1;
					if (stack.peek().size() < RopeSequence.minLengthByDepth[index2]) rope = new RopeSequence(stack.pop(), rope);
					else break;
				}
				stack.push(rope);
				return;
			}
			stack.push(byteString);
		} else if (byteString instanceof RopeSequence) {
			RopeSequence byteString2 = (RopeSequence) byteString;
			this.balance(byteString2.left);
			this.balance(byteString2.right);
		} else {
			String type = String.valueOf(byteString.getClass());
			throw new IllegalArgumentException(TextHelper.concat(new StringBuilder(type.length() + 49),
					"Has a new type of ByteString been created? Found ", type));
		}
	}
	
	/**
	 * Kind 11 checks for nulls with the withAxioms/equalTypes messages and delegates to the
	 * DispatchHolder in target. Any other kind compares the types here and uses target as the
	 * TypeCheckingCallbacks. Types with different nullability, neither flexible, reach the final
	 * false.
	 */
	public boolean isSameType(KotlinType type1, KotlinType type2) {
		switch(kind) {
			case 11:
				if (type1 == null) {
					throwArgumentNotNull(4);
					return false;
				} else if (type2 == null) {
					throwArgumentNotNull(5);
					return false;
				}
				return ((DispatchHolder)this.target).isSameType(type1, type2);
			default:
				if (type1 == null) {
					throwNotNullTypeError(11);
					return false;
				}
				else if (type2 == null) {
					throwNotNullTypeError(12);
					return false;
				}
				
				if (type1 == type2) {
					return true;
				} else if (TypeChecks.isFlexible(type1)) {
					if (TypeChecks.isFlexible(type2)) {
						/* Both types are flexible */
						if (!TypeChecks.isError(type1) &&
								!TypeChecks.isError(type2) &&
								isSubtypeOf(type1, type2) &&
								isSubtypeOf(type2, type1))
							return true;
					} else {
						/* First type is flexible, but second is simple.
						In this case, must check if flexible type's lower bound is a
						subtype of the simple type and if flexible type's upper bound is
						a supertype of the simple type. */
						if (isSubtypeOf(TypeChecks.asFlexibleType(type1).lowerBound, type2) &&
								isSubtypeOf(type2, TypeChecks.asFlexibleType(type1).upperBound))
							return true;
					}
				} else if (TypeChecks.isFlexible(type2)) {
					/* Second type is flexible, but first is simple.
					Must check if the flexible type's lower bound is a subtype of
					the simple type, and if the simple type is a subtype of the
					flexible type's upper bound. */
					if (isSubtypeOf(TypeChecks.asFlexibleType(type2).lowerBound, type1) &&
							isSubtypeOf(type1, TypeChecks.asFlexibleType(type2).upperBound))
						return true;
				} else if (type1.isMarkedNullable() == type2.isMarkedNullable()) {
					/* Both types have the same nullability */
					TypeCheckingCallbacks callbacks = (TypeCheckingCallbacks) this.target;
					// Two nullable types are equal when their not-null forms are equal, so the
					// check strips nullability and recurses through the callbacks with this
					// holder.
					if (type1.isMarkedNullable()) {
						UnwrappedType t1_1 = TypeUtils.makeNotNullable(type1);
						UnwrappedType t2_1 = TypeUtils.makeNotNullable(type2);
						return TypeCheckingCallbacks.assertEqualTypes(t1_1, t2_1, this);
					}
					TypeConstructor subConstructor = type1.getConstructor();
					TypeConstructor superConstructor = type2.getConstructor();
					if (callbacks.assertEqualTypeConstructors(subConstructor, superConstructor)) {
						List<TypeProjection> subArguments = type1.getArguments();
						List<TypeProjection> superArguments = type2.getArguments();
						if (subArguments.size() != superArguments.size()) return false;
						for (int i = 0; i < subArguments.size(); i++) {
							TypeProjection subArgument = subArguments.get(i);
							TypeProjection superArgument = superArguments.get(i);
							// Two star projections match. A star against a non-star goes on to the
							// kind comparison, which usually tells them apart.
							if (subArgument.isStarProjection() && superArgument.isStarProjection()) {
								continue;
							}
							TypeParameterDescriptor subParameter = (TypeParameterDescriptor) subConstructor.getParameters().get(i);
							TypeParameterDescriptor superParameter = (TypeParameterDescriptor) superConstructor.getParameters().get(i);
							this.checkInvariantArguments(subArgument, superArgument, subParameter);
							int subParamKind = getEnrichedProjectionKind(subArgument, subParameter);
							int otherParamKind = getEnrichedProjectionKind(superArgument, superParameter);
							// Arguments must have the same enriched kind and equal types. For
							// example, `out Int` against an invariant `Int` on an invariant
							// parameter gives different kinds and returns false.
							if (subParamKind != otherParamKind
									|| !TypeCheckingCallbacks.assertEqualTypes(subArgument.getType(), superArgument.getType(), this)) {
								return false;
							}
						}
						return true;
					}
				}
				return false;
		}
	}
	
	/**
	 * Merges the headers so that request headers replace additional ones with the same name. The
	 * request timeout is used for both connecting and reading. HTTPS connections get target's
	 * SSLSocketFactory when one is set.
	 */
	public com.android.volley.toolbox.b_2 performRequest(Request request, Map additionalHeaders) throws RequestException, IOException {
		String url = request.getUrl();
		HashMap<String, String> map = new HashMap<>();
		map.putAll(additionalHeaders);
		map.putAll(request.getHeaders());
		URL parsedUrl = new URL(url);
		HttpURLConnection urlConnection = (HttpURLConnection) parsedUrl.openConnection();
		urlConnection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
		final int connectionTimeout = request.getTimeoutMs();
		urlConnection.setConnectTimeout(connectionTimeout);
		urlConnection.setReadTimeout(connectionTimeout);
		urlConnection.setUseCaches(false);
		urlConnection.setDoInput(true);
		if ("https".equals(parsedUrl.getProtocol())) {
			SSLSocketFactory sslSocketFactory = (SSLSocketFactory) this.target;
			if (sslSocketFactory != null) {
				((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
			}
		}
		// once a response body stream is handed out, it owns the connection
		boolean bodyProcessed = false;
		try {
			for (String key : map.keySet()) {
				urlConnection.setRequestProperty(key, map.get(key));
			}
			applyRequestMethod(urlConnection, request);
			int responseCode = urlConnection.getResponseCode();
			// HttpURLConnection reports -1 when the response is not valid HTTP, so there is no
			// usable status.
			if (responseCode == -1) {
				throw new IOException("Could not retrieve response code from HttpUrlConnection.");
			} else if (request.getMethod() == 4 || ((100 <= responseCode && responseCode < 200) || responseCode == 204 || responseCode == 304)) {
				return new com.android.volley.toolbox.b_2(responseCode, toHeaderList(urlConnection.getHeaderFields()), -1, null);
			} else {
				// The connection goes to the returned object still open; the code that reads the
				// body is responsible for it.
				bodyProcessed = true;
				return new com.android.volley.toolbox.b_2(responseCode, toHeaderList(urlConnection.getHeaderFields()),
						urlConnection.getContentLength(), new com.android.volley.toolbox.f_2(urlConnection));
			}
		} finally {
			if (!bodyProcessed) {
				urlConnection.disconnect();
			}
		}
	}
	
	/**
	 * Asks the provider in target for a digest matching the algorithm and returns it wrapped with
	 * tag 14. Setup failures are rethrown as SetupException with the cause kept.
	 */
	public TypedHolder createDigest(AlgorithmIdentifier algorithm) throws SetupException {
		ValueHolder holder;
		try {
			MessageDigest digest = ((DigestProvider) this.target).digestFactory.createDigest(algorithm);
			holder = new ValueHolder(2);
			holder.value = digest;
		} catch (GeneralSecurityException e) {
			throw new SetupException("exception on setup: " + e, e);
		}
		return new TypedHolder(algorithm, 14, holder);
	}
	
	/**
	 * Needs the List target set by the type-table constructor. An id outside 0 to size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public TypeMessage getTypeAt(int id) {
		return (TypeMessage) ((List) target).get(id);
	}
	
	/**
	 * Closing a submenu also closes its root menu, passing false, before the callback in target's
	 * field e, if any, is told.
	 */
	@Override
	public void onCloseMenu(MenuModel menuBuilder, boolean allMenusAreClosing) {
		if (menuBuilder instanceof SubMenuModel) {
			((SubMenuModel) menuBuilder).parentMenu.getRootMenu().close(false);
		}
		final MenuPresenterCallback me = ((androidx.appcompat.widget.m_2) this.target).e;
		if (me != null) {
			me.onCloseMenu(menuBuilder, allMenusAreClosing);
		}
	}
	
	/**
	 * When either side's representative says both share a type constructor, only nullability
	 * decides. For example, String? against String returns false, and String against String?
	 * returns true.
	 */
	public boolean isSubtypeOf(KotlinType subtype, KotlinType supertype) {
		if (subtype == null) {
			throwNotNullTypeError(15);
			return false;
		} else if (supertype == null) {
			throwNotNullTypeError(16);
			return false;
		}
		UnwrappedType unwrappedSub = subtype.unwrap();
		SubtypingRepresentatives subRepresentatives = unwrappedSub instanceof SubtypingRepresentatives
				? (SubtypingRepresentatives) unwrappedSub : null;
		boolean sameConstructor;
		if (subRepresentatives != null && subRepresentatives.sameTypeConstructor(supertype)) {
			sameConstructor = true;
		} else {
			UnwrappedType unwrappedSuper = supertype.unwrap();
			SubtypingRepresentatives superRepresentatives = unwrappedSuper instanceof SubtypingRepresentatives
					? (SubtypingRepresentatives) unwrappedSuper : null;
			sameConstructor = superRepresentatives != null && superRepresentatives.sameTypeConstructor(subtype);
		}
		if (sameConstructor) {
			return !subtype.isMarkedNullable() || supertype.isMarkedNullable();
		}
		UnwrappedType unwrappedSub3 = subtype.unwrap();
		SubtypingRepresentatives unwrappedSub4 = unwrappedSub3 instanceof SubtypingRepresentatives
				? (SubtypingRepresentatives) unwrappedSub3 : null;
		KotlinType subTypeRepresentative;
		if (unwrappedSub4 == null || (subTypeRepresentative = unwrappedSub4.getSubtypeRepresentative()) == null) {
			subTypeRepresentative = subtype;
		}
		UnwrappedType unwrappedSuperRep = supertype.unwrap();
		SubtypingRepresentatives superRep = unwrappedSuperRep instanceof SubtypingRepresentatives
				? (SubtypingRepresentatives) unwrappedSuperRep : null;
		KotlinType supertypeRepresentative;
		if (superRep == null || (supertypeRepresentative = superRep.getSupertypeRepresentative()) == null) {
			supertypeRepresentative = supertype;
		}
		// If either side has a different representative, the whole check is repeated on the
		// representatives instead.
		if (subTypeRepresentative != subtype || supertypeRepresentative != supertype) {
			return isSubtypeOf(subTypeRepresentative, supertypeRepresentative);
		}
		/* Error types are subtypes of everything */
		if (!TypeChecks.isError(subtype) && !TypeChecks.isError(supertype)) {
			/* A nullable type is never a subtype of a not-null type */
			if (!supertype.isMarkedNullable() && subtype.isMarkedNullable()) return false;
			/* Nothing is a subtype of everything */
			if (!BuiltInTypes.isConstructedFromClass(subtype, BuiltInTypes.fqNames.nothing)) {
				// Finds the subtype's view as the supertype's class. No path, or a nullable path
				// into a non-null supertype, means it is not a subtype.
				KotlinType corSuper = findCorrespondingSupertype(subtype, supertype, (TypeCheckingCallbacks) this.target);
				if (corSuper == null || !supertype.isMarkedNullable() && corSuper.isMarkedNullable()) return false;
				TypeConstructor corSuperConstructor = corSuper.getConstructor();
				List<TypeProjection> subArguments = corSuper.getArguments();
				List<TypeProjection> superArguments = supertype.getArguments();
				if (subArguments.size() != superArguments.size()) return false;
				List<TypeParameterDescriptor> superParameters = corSuperConstructor.getParameters();
				for (int i = 0; i < superParameters.size(); ++i) {
					TypeParameterDescriptor parameter = superParameters.get(i);
					TypeProjection superArgument = superArguments.get(i);
					TypeProjection subArgument = subArguments.get(i);
					// A star projection on the supertype accepts any argument.
					if (superArgument.isStarProjection()) continue;
					this.checkInvariantArguments(subArgument, superArgument, parameter);
					if (!TypeChecks.isError(subArgument.getType()) && !TypeChecks.isError(superArgument.getType())) {
						// When the parameter and both projections are invariant, the arguments
						// must be equal, not just related by subtyping.
						if (parameter.getVariance() == Variance.INVARIANT &&
								subArgument.getProjectionKind() == Variance.INVARIANT &&
								superArgument.getProjectionKind() == Variance.INVARIANT) {
							if (!TypeCheckingCallbacks.assertEqualTypes(subArgument.getType(), superArgument.getType(), this)) return false;
							continue;
						}
					}
					/* Out types are checked covariantly */
					KotlinType superOutType = getOutType(superArgument, parameter);
					if (!isSubtypeOf(getOutType(subArgument, parameter), superOutType)) return false;
					/* In types are checked contravariantly */
					KotlinType superInType = getInType(superArgument, parameter);
					KotlinType subInType = getInType(subArgument, parameter);
					// Contravariant check: the supertype's in bound must fit inside the subtype's,
					// unless the supertype is out-projected and so has no in side. For example,
					// for super `in Int` against sub `in Number`, Int <: Number passes.
					if (superArgument.getProjectionKind() != Variance.OUT_VARIANCE && !isSubtypeOf(superInType, subInType)) return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Wraps the single value in a one-element array for the zipper. A null result is turned into
	 * an exception with the given message.
	 */
	@Override
	public Object apply(Object object) {
		Object result = ((MapFunction) ((ZipSource) target).zipper).apply(new Object[]{object});
		ObjectChecks.requireNonNull("The zipper returned a null value", result);
		return result;
	}
	
	@Override
	public CopyBuilder setDropOriginalInContainingParts() {
		return this;
	}
	
	/**
	 * Marks the request delivered and tags it before queueing, so that the task runs on a request
	 * already in that state. Needs the HandlerExecutor target from the Handler constructor.
	 */
	public void deliverResponse(Request request, Response response, PostDeliveryAction runnable) {
		request.markDelivered();
		request.addMarker("post-response");
		final DeliveryTask respDel = new DeliveryTask(request, response, runnable);
		((HandlerExecutor) this.target).execute(respDel);
	}
	
	/**
	 * Returns the descriptor held in target. None of the setters store anything, so the copy is
	 * that same descriptor.
	 */
	@Override
	public FunctionDescriptor build() {
		return (ErrorFunctionDescriptor) target;
	}
	
	/**
	 * Cancels every pending hover callback and finds the hovered menu among the showing menus; if
	 * it is absent, nothing is posted. With showing menus [A, B, C], hovering in B passes C on;
	 * hovering in C passes null.
	 */
	@Override
	public void onItemHoverEnter(MenuModel menuBuilder, MenuItemModel item) {
		CascadingPopup me = (CascadingPopup) this.target;
		me.handler.removeCallbacksAndMessages(null);
		ArrayList showingMenus = me.showingMenus;
		int size = showingMenus.size();
		int i = 0;
		while (true) {
			if (i >= size) {
				i = -1;
				break;
			}
			if (menuBuilder == ((CascadingPopupInfo) showingMenus.get(i)).menu) {
				break;
			}
			i++;
		}
		if (i == -1) return;
		i++;
		CascadingPopupInfo nextHolder = i < showingMenus.size() ? (CascadingPopupInfo) showingMenus.get(i) : null;

		Runnable runnable = new androidx.media.g_2(this, nextHolder, item, menuBuilder, 1);
		// Posted 200 ms later with menuBuilder as its token, so onItemHoverExit can cancel it through
		// removeCallbacksAndMessages(menu).
		long time = SystemClock.uptimeMillis() + 200L;
		me.handler.postAtTime(runnable, menuBuilder, time);
	}
	
	/**
	 * Each parcel is rewound to position 0 before MediaItem is read from it and then recycled, so
	 * no caller may use it afterwards. A Parcel yields a single item. Any other value, including
	 * null, sends a null result.
	 */
	public void sendMediaResult(Object item) {
		MediaBrowserService.Result result = (MediaBrowserService.Result) this.target;
		if (item instanceof List) {
			final List<Parcel> parcelList = (List<Parcel>) item;
			List<MediaBrowser.MediaItem> list = null;
			if (parcelList != null) {
				list = new ArrayList<>();
				for (Parcel parcel : parcelList) {
					parcel.setDataPosition(0);
					list.add(MediaBrowser.MediaItem.CREATOR.createFromParcel(parcel));
					parcel.recycle();
				}
			}
			result.sendResult(list);
		} else if (item instanceof Parcel) {
			Parcel parcel = (Parcel) item;
			parcel.setDataPosition(0);
			result.sendResult(MediaBrowser.MediaItem.CREATOR.createFromParcel(parcel));
			parcel.recycle();
		} else {
			result.sendResult(null);
		}
	}
	
	@Override
	public void onValue(Object value) {
		// The value is ignored: every notification refreshes the handler and then tells its
		// listeners.
		SessionHandler handler = (SessionHandler) this.target;
		handler.refresh();
		handler.notifyListeners();
	}
	
	@Override
	public CopyBuilder setValueParameters(List parameters) {
		return this;
	}
	
	/**
	 * Verifies with the Signature kept in target's ValueHolder. That Signature must already be set
	 * up for verification and fed the data. A SignatureException is rethrown as an unchecked
	 * RuntimeSignatureException.
	 */
	public boolean verifySignature(byte[] signedHash) {
		try {
			return ((Signature) ((ValueHolder) this.target).value).verify(signedHash);
		} catch (SignatureException e) {
			throw new RuntimeSignatureException(
					"exception obtaining signature: " + e.getMessage(),
					e);
		}
	}
	
	/**
	 * Only callbacks posted with this menu as their token are removed, which cancels the delayed
	 * hover runnable from onItemHoverEnter.
	 */
	@Override
	public void onItemHoverExit(MenuModel menu, MenuItem item) {
		((CascadingPopup) this.target).handler.removeCallbacksAndMessages(menu);
	}
	
	@Override
	public Iterable getNeighbors(Object classDescriptor_obj) {
		ClassifierDescriptor classDescriptor = (ClassDescriptor) classDescriptor_obj;
		TypeConstructor typeConstructor = classDescriptor.getTypeConstructor();
		Iterable supertypes = typeConstructor.getSupertypes();
		ArrayList<MemberScope> scopes = new ArrayList<>();
		for (KotlinType supertype : (Iterable<KotlinType>) supertypes) {
			ClassifierDescriptor declared = supertype.getConstructor().getDeclarationDescriptor();
			MemberScope scope = null;
			ClassifierDescriptor scopeContainingDescriptor;
			if (declared != null) {
				scopeContainingDescriptor = declared.getOriginal();
			} else {
				scopeContainingDescriptor = null;
			}
			if (!(scopeContainingDescriptor instanceof ClassDescriptor)) {
				scopeContainingDescriptor = null;
			}
			final ClassDescriptor supertypeClass = (ClassDescriptor) scopeContainingDescriptor;
			if (supertypeClass != null) {
				scope = ((ScopeProvider) this.target).getScope(supertypeClass);
			}
			if (scope != null) {
				scopes.add(scope);
			}
		}
		return scopes;
	}
	
	@Override
	public Object visitScript(ScriptDescriptor descriptor, Object data) {
		return null;
	}
	
	@Override
	public Object visitValueParameter(ValueParameterDescriptorImpl descriptor, Object data) {
		return null;
	}
	
	@Override
	public Object visitPackageView(PackageViewDescriptor descriptor, Object data) {
		return null;
	}
	
	@Override
	public CopyBuilder setReturnType(KotlinType type) {
		// A null type is reported through index 19 as 'type' of setReturnType; the value is not
		// kept.
		if (type == null) throwNotNullMemberError(19);
		return this;
	}
	
	@Override
	public Object visitClass(ClassDescriptor descriptor, Object data) {
		return null;
	}
	
	@Override
	public CopyBuilder setName(Name name) {
		// A null name is reported through index 9 as 'name' of setName.
		if (name == null) throwNotNullMemberError(9);
		return this;
	}
	
	@Override
	public CopyBuilder setHiddenToOvercomeSignatureClash() {
		return this;
	}
	
	@Override
	public Object visitModule(ModuleDescriptor descriptor, Object data) {
		return null;
	}
	
	@Override
	public Object visitPropertySetter(PropertySetterDescriptorImpl setter, Object data) {
		return this.visitFunction(setter, data);
	}
	
	@Override
	public Object visitFunction(FunctionDescriptor descriptor, Object data) {
		return new FunctionImpl((DeclarationContainer) this.target, descriptor);
	}
	
	@Override
	public CopyBuilder setHiddenForResolutionEverywhereBesideSupercalls() {
		return this;
	}
	
	/**
	 * The main menu held in target's field c is never allowed. Any other menu must be a
	 * SubMenuModel: getClass throws a NullPointerException when its item is null. The decision
	 * then goes to the callback in field e, or false when none is set.
	 */
	@Override
	public boolean isMenuItemAllowed(MenuModel menuBuilder) {
		boolean res;
		final androidx.appcompat.widget.m_2 mainMenuPresenter = (androidx.appcompat.widget.m_2) this.target;
		if (menuBuilder == mainMenuPresenter.c) {
			res = false;
		} else {
			((SubMenuModel) menuBuilder).item.getClass();
			final MenuPresenterCallback callback = mainMenuPresenter.e;
			res = callback != null ? callback.isMenuItemAllowed(menuBuilder) : false;
		}
		return res;
	}
	
	@Override
	public CopyBuilder setAdditionalAnnotations(Annotations annotations) {
		if (annotations == null) throwNotNullMemberError(29);
		return this;
	}
	
	/**
	 * The kind arrives as an int, so 0 is rejected the way a null would be, as 'kind' of setKind
	 * (index 6).
	 */
	@Override
	public CopyBuilder setKind(int kind) {
		if (kind == 0) throwNotNullMemberError(6);
		return this;
	}
	
	@Override
	public CopyBuilder setCopyOverrides() {
		return this;
	}
	
	@Override
	public boolean onMenuItemSelected(MenuModel menu, MenuItem item) {
		// Returns true only when target's field A is set, its Toolbar's field G is set and that
		// callback chain reports the item handled. 0 is passed as the first argument.
		final androidx.appcompat.widget.q_2 mainPanelMenu = ((ActionMenuView) this.target).A;
		boolean handled = false;
		if (mainPanelMenu != null) {
			v2_2 windowCallback = ((Toolbar) ((DispatchHolder) mainPanelMenu).target).G;
			if (windowCallback != null
					? ((androidx.appcompat.app.a0_2) windowCallback).a.c.a.onMenuItemSelected(0, item)
					: false) {
				handled = true;
			}
		}
		return handled;
	}
	
	@Override
	public CopyBuilder setOwner(DeclarationDescriptor owner) {
		// A null owner is reported through index 0 as 'owner' of setOwner.
		if (owner == null) throwNotNullMemberError(0);
		return this;
	}
	
	@Override
	public CopyBuilder setModality(int modality) {
		// A modality of 0 is rejected as if it were null, through index 2 as 'modality' of
		// setModality.
		if (modality == 0) throwNotNullMemberError(2);
		return this;
	}
	
	@Override
	public CopyBuilder setReceiverParameter(ReceiverParameterDescriptor receiverParameter) {
		return this;
	}
}
